/*
 * Copies a plain Druid statement proxy into one that also carries the MappedStatement. No SQL is
 * copied, because a plain statement receives its SQL only when executed.
 */
package com.tallera.extend.mybatis.druid;

import com.alibaba.druid.proxy.jdbc.StatementProxyImpl;

import org.apache.ibatis.mapping.MappedStatement;

final class CustomStatementProxyImpl extends StatementProxyImpl implements MybatisProvider {
private final MappedStatement mappedStatement;
	public CustomStatementProxyImpl(StatementProxyImpl under, MappedStatement ms) {
		super(under.getConnectionProxy(), under.getRawObject(), under.getId());
		mappedStatement = ms;
	}
	@Override
	public MappedStatement getMS() {
		return mappedStatement;
	}
}
