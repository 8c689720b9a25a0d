/*
 * Adds overloads that take a data source alias ahead of the statement id, so a caller can choose
 * the target data source on each call, while the inherited alias-free methods remain available.
 */
package com.tallera.qd.use.dao;

import java.util.List;

/**
 * 可按数据源别名路由的数据库操作接口
 */
@Deprecated
public interface IRoutingCoreDao extends ICoreDao {

    /**
     * @param dataSourceAlias 数据源别名
     * @param sqlId
     * @param param
     */
    <E> List<E> selectList(String dataSourceAlias, String sqlId, Object param);

    <E> List<E> selectListByPage(String dataSourceAlias, String sqlId, Object param, PageParameter pageParameter);

    <T> T selectOneDirect(String dataSourceAlias, String sqlId, Object param);

    int insert(String dataSourceAlias, String sqlId, Object param);

    int update(String dataSourceAlias, String sqlId, Object param);

    int delete(String dataSourceAlias, String sqlId, Object param);
}
