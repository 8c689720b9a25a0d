/*
 * Runs MyBatis statements on a session chosen for each call. Each data operation hands a callback
 * to commonDbOperate, which asks getSession for a session from the factory that the configured
 * selector picks for the statement id and parameter. It wraps that session, the id and the
 * normalized parameter in a context, runs the callback and closes the session in finally. The
 * configuration arrives through setConfig and must be set before any operation, because getSession
 * reads it. Count operations return the affected-row count, and list operations substitute an
 * empty list for null.
 */
package com.tallera.qd.use.dao.impl;

import com.tallera.qd.core.factory.SConfiguration;
import com.tallera.qd.core.support.ISConfigAware;
import com.tallera.qd.use.dao.ICoreDao;
import com.tallera.qd.use.dao.PageParameter;
import com.tallera.support.util.DataSourceUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  MyBatis dao (数据库操作基类)
 *
 *  <p>
 *      每次操作都通过配置中的 SqlSessionFactory 选择器打开一个 session, 执行后关闭.
 *  </p>
 */
@Deprecated
public class MyBatisDaoImpl implements ICoreDao, ISConfigAware {

    private static final Logger LOG = LoggerFactory.getLogger(MyBatisDaoImpl.class);

    /**
     * Supplies the SqlSessionFactory selector; it is null until setConfig runs.
     */
    private SConfiguration config;

    @Override
    public int delete(String sqlId, Object param) {
        Integer result = commonDbOperate(sqlId, param, new Function<CommonDbOperateContext, Integer>() {
            @Override
            public Integer apply(CommonDbOperateContext context) {
                SqlSession session = context.getSqlSession();
                // The mapper receives the normalized parameter from the context, so a null or
                // simple-typed param arrives as a map.
                int cnt = session.delete(context.getSqlId(), context.getDealedParam());
                LOG.debug("success delete [ {} ] items", cnt);
                return cnt;
            }
        });
        if (null == result) {
            return Integer.MIN_VALUE;
        }
        return result;
    }

    @Override
    public int insert(String sqlId, Object param) {
        Integer result = commonDbOperate(sqlId, param, new Function<CommonDbOperateContext, Integer>() {
            @Override
            public Integer apply(CommonDbOperateContext context) {
                SqlSession session = context.getSqlSession();
                int cnt = session.insert(context.getSqlId(), context.getDealedParam());
                LOG.debug("success insert [ {} ] items", cnt);
                return cnt;
            }
        });
        if (null == result) {
            return Integer.MIN_VALUE;
        }
        return result;
    }

    @Override
    public <E> List<E> selectList(final String sqlId, final Object param) {
        List<E> result = commonDbOperate(sqlId, param, new Function<CommonDbOperateContext, List<E>>() {
            @Override
            public List<E> apply(CommonDbOperateContext context) {

                SqlSession session = context.getSqlSession();
                // A null list from the session is replaced with an immutable empty list, so
                // callers must not try to add to the result.
                List<E> list = session.selectList(context.getSqlId(), context.getDealedParam());

                if (list != null) {
                    return list;
                }

                return Collections.emptyList();
            }
        });

        // A null result from the callback also falls back to an empty list.
        if (null == result) {
            return Collections.emptyList();
        }

        return result;
    }

    @Override
    public <E> List<E> selectListByPage(final String sqlId, final Object param,
            final PageParameter pageParameter) {
        List<E> result = commonDbOperate(sqlId, param, new Function<CommonDbOperateContext, List<E>>() {
            @Override
            public List<E> apply(CommonDbOperateContext context) {
                SqlSession session = context.getSqlSession();
                // Unlike the other operations, this uses the raw param rather than the normalized
                // one. It must be a mutable Map, because the page settings are written into it
                // under pageParameter before the query runs, so the caller's own map is changed
                // too.
                Map paramMap = (Map) param;
                paramMap.put("pageParameter", pageParameter);

                return session.selectList(context.getSqlId(), paramMap);
            }
        });

        if (null == result) {
            return Collections.emptyList();
        }

        return result;
    }

    @Override
    public <T> T selectOneDirect(String sqlId, Object param) {
        return commonDbOperate(sqlId, param, new Function<CommonDbOperateContext, T>() {
            @Override
            public T apply(CommonDbOperateContext context) {
                SqlSession session = context.getSqlSession();
                // selectOne returns null when there is no row and throws if the statement yields
                // more than one.
                return session.selectOne(context.getSqlId(), context.getDealedParam());
            }
        });
    }

    @Override
    public int update(String sqlId, Object param) {
        Integer result = commonDbOperate(sqlId, param, new Function<CommonDbOperateContext, Integer>() {
            @Override
            public Integer apply(CommonDbOperateContext context) {
                SqlSession session = context.getSqlSession();
                int cnt = session.update(context.getSqlId(), context.getDealedParam());
                LOG.debug("success update [ {} ] items", cnt);
                return cnt;
            }
        });
        if (null == result) {
            return Integer.MIN_VALUE;
        }
        return result;
    }

    @Override
    public Object selectObject(String sqlId, Object param) {
        return commonDbOperate(sqlId, param, new Function<CommonDbOperateContext, Object>() {
            @Override
            public Object apply(CommonDbOperateContext context) {
                SqlSession session = context.getSqlSession();
                // Performs the same single-row read as selectOneDirect but is typed as Object, so
                // the caller must cast.
                return session.selectOne(context.getSqlId(), context.getDealedParam());
            }
        });
    }

    /**
     * 常规数据库层面操作通行支持
     *
     * @param sqlId
     * @param param
     * @param callback
     * @return
     */
    protected <TResult> TResult commonDbOperate(String sqlId, Object param,
            Function<CommonDbOperateContext, TResult> callback) {
        // The session is opened first because the context holds it and the finally block closes it
        // whether the callback returns or throws, so each call uses and releases exactly one
        // session.
        SqlSession session = getSession(sqlId, param);

        CommonDbOperateContext funcContext = CommonDbOperateContext.of(session, sqlId, param);

        try {
            return callback.apply(funcContext);
        } catch (Exception e) {
            throw e;
        } finally {
            session.close();
        }
    }

    @Override
    public void setConfig(SConfiguration config) {
        this.config = config;
    }

    @Override
    public SqlSession getSession(String sqlId, Object param) {
        // The factory is picked anew on every call from the statement id and parameter; it is not
        // cached on this object.
        SqlSessionFactory sqlSessionFactory = config.getSqlSessionFactorySelecter().getSqlSessionFactory(sqlId,
                param);

        logSqlSessionFactorySwitch(sqlId, param, sqlSessionFactory);

        // Every call opens a new session, and the caller owns closing it. The session commits each
        // statement itself, since the dao's writes are closed without a commit.
        return sqlSessionFactory.openSession(true);
    }

    private void logSqlSessionFactorySwitch(String sqlId, Object param,
            SqlSessionFactory sqlSessionFactory) {
        // The data source is looked up for the log message only when debug logging is on, which
        // avoids that lookup otherwise.
        if (LOG.isDebugEnabled()) {
            DataSource dataSource = sqlSessionFactory.getConfiguration().getEnvironment().getDataSource();
            LOG.debug(
                    "###[Qd Framework] we select the [ {} ] finally, according to the context [ sqlId: {} , param : {} ].",
                    DataSourceUtil.getDesciptionInfo(dataSource), sqlId, param);
        }
    }


}
