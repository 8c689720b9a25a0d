/*
 * Copies a Druid callable statement proxy (its connection proxy, raw statement, SQL and id) into a
 * new proxy. The new proxy also carries the MyBatis MappedStatement, returned by getMS.
 */
package com.tallera.extend.mybatis.druid;

import com.alibaba.druid.proxy.jdbc.CallableStatementProxyImpl;

import org.apache.ibatis.mapping.MappedStatement;

final class CustomCallableStatementProxyImpl extends CallableStatementProxyImpl implements MybatisProvider{
	private final MappedStatement mappedStatement;
	public CustomCallableStatementProxyImpl(CallableStatementProxyImpl under, MappedStatement ms) {
		super(under.getConnectionProxy(), under.getRawObject(), under.getSql(), under.getId());
		mappedStatement = ms;
	}
	@Override
	public MappedStatement getMS() {
		return mappedStatement;
	}

}
