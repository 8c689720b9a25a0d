/*
 * Provides a MyBatis interceptor that never wraps anything: plugin() writes a debug log and
 * returns the target as it is. Because nothing is wrapped, MyBatis has no reason to call
 * intercept().
 */
package com.tallera.extend.cat.mybatis;

import java.util.Properties;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Invocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
class NullCatMybatisPlugin implements Interceptor {
	
	private static Logger LOG = LoggerFactory.getLogger(NullCatMybatisPlugin.class);

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		// This should not be reached, because plugin() never wraps a target.
		throw new IllegalArgumentException("不应该执行到这里来!");
	}

	@Override
	public Object plugin(Object target) {
		LOG.debug("###[Cat-Client] will not plugin");
		return target;
	}

	@Override
	public void setProperties(Properties properties) {
	}
	
}
