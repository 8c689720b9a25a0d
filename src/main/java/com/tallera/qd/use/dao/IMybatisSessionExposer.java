package com.tallera.qd.use.dao;

import org.apache.ibatis.session.SqlSession;

/**
 * Exposes the session-opening step, so routing can decide the data source from sqlId and param
 * before anything runs.
 */
public interface IMybatisSessionExposer {

    /**
     * 根据 sqlId 与参数打开对应数据源的 session
     *
     * @param sqlId
     * @param param
     * @return
     */
    SqlSession getSession(String sqlId, Object param);
}
