/*
 * MyBatis plugin on StatementHandler.prepare. It reads the MappedStatement from the handler and
 * lets prepare run. It then returns a custom Druid pooled statement whose inner proxy carries that
 * MappedStatement, so code that sees the proxy can reach the sqlId through MybatisProvider.getMS.
 * The result is checked for the callable type before the prepared type, because
 * DruidPooledCallableStatement is a subclass of DruidPooledPreparedStatement and would otherwise
 * be wrapped as a plain prepared statement. Any other result is cast to DruidPooledStatement.
 */
package com.tallera.extend.mybatis.druid;

import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ReflectUtil;

import com.alibaba.druid.pool.DruidPooledCallableStatement;
import com.alibaba.druid.pool.DruidPooledPreparedStatement;
import com.alibaba.druid.pool.DruidPooledStatement;
import com.tallera.support.expression.EvaluaterFactory;
import com.tallera.support.util.MybatisPluginUtils;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 拦截{@code StatementHandler#prepare}，将生成的Druid Statement包装为携带{@code MappedStatement}的实现，
 * 以便在Druid日志中获取SqlId
 */
@Intercepts({ 
	// Matches prepare(Connection, Integer), the method through which MyBatis creates each JDBC
	// statement.
	@Signature(type = StatementHandler.class, method = "prepare", args = { Connection.class, Integer.class })
})
public class LogSqlIdIntoDruidLogInterceptor implements Interceptor {
	private static final Logger LOG = LoggerFactory.getLogger(LogSqlIdIntoDruidLogInterceptor.class);
	/**
	 * {@code prepare}方法参数中{@code Connection}的下标
	 */
	static int CONNECTION_INDEX = 0;
	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		StatementHandler shPLugined = (StatementHandler)invocation.getTarget();
		// Plugin wrappers are removed first so the expression below reads fields of the real
		// handler object.
		StatementHandler shOrigin = MybatisPluginUtils.getOriginalObject(shPLugined);
		// Read before proceed, taken from the delegate field of the routing handler.
		MappedStatement ms = (MappedStatement)EvaluaterFactory.getDefaultImpl().getValue("delegate.mappedStatement", shOrigin);
		Object proceed = invocation.proceed();
		// If the returned object is a proxy (MyBatis's statement log), the real statement is taken
		// from its handler's 'statement' field.
		if(Proxy.isProxyClass(proceed.getClass())) {
			// The unwrapped statement replaces the logging proxy, so the statement returned below
			// is not wrapped in that proxy.
			proceed = ReflectUtil.getFieldValue(Proxy.getInvocationHandler(proceed), "statement");
		}
		LOG.debug("### current statement decorated By LQ type is [ {} ]", ClassUtil.getClassName(proceed, true));
		if(proceed instanceof DruidPooledCallableStatement) {
			return callableStatement((DruidPooledCallableStatement)proceed, ms);
		}
		else if(proceed instanceof DruidPooledPreparedStatement) {
			return preparedStatement((DruidPooledPreparedStatement)proceed, ms);
		}
		else{
			//DruidPooledStatement
			return statemen((DruidPooledStatement)proceed, ms);
		}
	}
	
	private Object preparedStatement(DruidPooledPreparedStatement statement, MappedStatement ms) throws SQLException{
		return new CustomDruidPooledPreparedStatement(statement, ms);
	}
	private Object statemen(DruidPooledStatement statement, MappedStatement ms) throws SQLException{
		return new CustomDruidPooledStatement(statement, ms);
	}
	private Object callableStatement(DruidPooledCallableStatement statement, MappedStatement ms) throws SQLException{
		return new CustomDruidPooledCallableStatement(statement, ms);
	}
	@Override
	public Object plugin(Object target) {
		// Only StatementHandler instances are wrapped. Executors, parameter handlers and result
		// set handlers pass through unchanged.
		if(target instanceof StatementHandler) {
			return Plugin.wrap(target, this);
		}
		return target;
	}

	@Override
	public void setProperties(Properties properties) {
		
	}

}
