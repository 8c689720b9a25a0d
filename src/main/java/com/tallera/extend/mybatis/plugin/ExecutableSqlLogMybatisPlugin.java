/*
 * Wraps the MyBatis Executor so that every query and update first has its SQL rendered to a string
 * by MybatisLogFormatter. That string is passed to ServiceExecuteTransaction.sql and logged at
 * debug level before the real call runs. plugin wraps only Executor targets, and intercept reads
 * the MappedStatement and parameter object from fixed argument positions. When
 * moreExceptionDetailInfo is set, failures other than PersistenceException are rethrown wrapped,
 * with a message holding the formatted SQL.
 */
package com.tallera.extend.mybatis.plugin;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.tallera.extend.mybatis.MybatisLogFormatter;
import com.tallera.qd.use.support.ServiceExecuteTransaction;

import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;

import org.apache.ibatis.exceptions.ExceptionFactory;
import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mybatis sql 执行日志插件。
 *
 */
@Intercepts({ @Signature(method = "query", type = Executor.class, args = { MappedStatement.class,
        Object.class,RowBounds.class, ResultHandler.class}),
        @Signature(method = "update", type = Executor.class, args = { MappedStatement.class, Object.class }) })
public class ExecutableSqlLogMybatisPlugin implements Interceptor{
    
    private static Logger LOG = LoggerFactory.getLogger(ExecutableSqlLogMybatisPlugin.class);
    
    // Positions in Executor.query(MappedStatement, Object, RowBounds, ResultHandler) and
    // Executor.update(MappedStatement, Object); both intercepted signatures put the statement
    // first and the parameter second.
    static int MAPPED_STATEMENT_INDEX = 0;
    
    static int PARAMETER_INDEX = 1;

    // Off by default; setProperties turns it on only when the property value is "true".
    private boolean moreExceptionDetailInfo = false;

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        LOG.debug("###[Mybatis Plugin] begin to log Mybatis SQL");
        // 1 获取拦截的方法入参
        final Object[] queryArgs = invocation.getArgs();
        // 2 查询sql必须的参数，获取 MappedStatement 对象
        MappedStatement ms = (MappedStatement) queryArgs[MAPPED_STATEMENT_INDEX];
        // 3 查询sql必须的参数，参数对象
        Object parameter = queryArgs[PARAMETER_INDEX];
        String sql = null;
        Object returnObj = null;
        // Any Exception from building the SQL, recording it, logging it or the executor call lands
        // in the catch. If getSQL itself failed, sql is still null there.
        try {
            // 4 构造可直接执行的sql 
            sql = MybatisLogFormatter.getSQL(ms, parameter);
            ServiceExecuteTransaction.sql(sql, parameter);
            debugExecutionLog(ms, sql, parameter);
            returnObj = invocation.proceed();
        } catch (Exception e) {
            // Without the flag, the exception passes through untouched.
            if (!moreExceptionDetailInfo) {
                throw e;
            }
            // reThrowException always throws, so returnObj is returned only after proceed
            // succeeds.
            reThrowException(e, ms, sql, parameter);
        }
        return returnObj;
    }

    private void debugExecutionLog(MappedStatement ms, String logInfo, Object originParam) {
        // Formatting is skipped entirely when debug logging is off, and a null parameter is logged
        // as an empty map.
        if (LOG.isDebugEnabled()) {
            if (null == originParam) {
                originParam = new HashMap<>();
            }
            LOG.debug(MybatisLogFormatter.constructBasicLogInfo(logInfo, ms, originParam));
        }
    }

    private void reThrowException(Exception ex, MappedStatement ms, String sql, Object originParam) throws Throwable {
        originParam = null == originParam ? Collections.emptyMap() : originParam;
        StringBuilder sb = new StringBuilder("\\\\--------------------   there is a error occur in [ Mybatis Db Operate ] :");
        sb.append(System.lineSeparator());
        // 统一包装为 persistenceException，并显示 mapper 文件中执行的是什么 sql，便于问题的查找。
        sb.append(MybatisLogFormatter.constructBasicLogInfo(sql, ms, originParam));
        sb.append(System.lineSeparator());
        sb.append("the error Cause is :");
        // 为了防止两层嵌套 persistenceException 的使用。
        if (ex instanceof PersistenceException) {
            throw ex;
        }
        sb.append(ExceptionUtil.getMessage(ex));
        // Other exceptions are unwrapped with ExceptionUtil.unwrap. ExceptionFactory then wraps
        // them in a PersistenceException whose message is the SQL context plus the original
        // message.
        throw ExceptionFactory.wrapException(sb.toString(), (Exception) ExceptionUtil.unwrap(ex));
    }

    @Override
    public Object plugin(Object target) {
        // MyBatis offers every Executor and handler it builds to plugin; only Executor is wrapped,
        // matching the @Signature types.
        if (target instanceof Executor) {
            return Plugin.wrap(target, this);
        }
        return target;
    }

    public boolean isMoreExceptionInfo() {
        return moreExceptionDetailInfo;
    }

    public void setMoreExceptionInfo(boolean moreExceptionInfo) {
        this.moreExceptionDetailInfo = moreExceptionInfo;
    }

    @Override
    public void setProperties(Properties properties) {
        String moreExceptionDetailInfo = properties.getProperty("moreExceptionDetailInfo");
        // A missing property, or any value other than "true", leaves the flag unchanged; it is
        // never reset to false here.
        if ("true".equals(moreExceptionDetailInfo)) {
            setMoreExceptionInfo(true);
        }
    }
}
