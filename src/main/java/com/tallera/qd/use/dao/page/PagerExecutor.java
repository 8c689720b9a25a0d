/*
 * Runs a paged query by having a subclass wrap plain SQL in database-specific paging, then
 * executing it directly on the session's JDBC connection rather than through a mapped statement.
 */
package com.tallera.qd.use.dao.page;

import com.tallera.qd.use.dao.PageParameter;
import com.tallera.support.util.SqlUtil;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分页查询执行器, 由子类负责包装分页 sql
 */
public abstract class PagerExecutor{

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    public <E> List<E> limit(String sql, SqlSession session, PageParameter pageParameter) {

        // 拿到原始的数据库连接
        Connection connection = session.getConnection();
        SqlUtil sqlUtil = new SqlUtil(connection);

        String pageSql = warpSql(sql, pageParameter);

        // A null result from SqlUtil is replaced by an immutable empty list, so limit never
        // returns null.
        List<E> resultList = sqlUtil.selectAll(pageSql);

        if (resultList != null) {
            return resultList;
        }

        return Collections.emptyList();
    }

    /**
     * 包装sql语句
     *
     * @param sql           原始的sql语句
     * @param pageParameter
     * @return 返回最终包装并执行的sql语句
     */
    public abstract String warpSql(String sql, PageParameter pageParameter);
}
