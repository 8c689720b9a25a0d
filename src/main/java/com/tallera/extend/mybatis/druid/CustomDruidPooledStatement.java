/*
 * Rebuilds a plain Druid pooled statement on the same connection. Its inner statement is wrapped
 * in a CustomStatementProxyImpl carrying the MappedStatement, and the cast fails if that statement
 * is not a StatementProxyImpl.
 */
package com.tallera.extend.mybatis.druid;

import com.alibaba.druid.pool.DruidPooledConnection;
import com.alibaba.druid.pool.DruidPooledStatement;
import com.alibaba.druid.proxy.jdbc.StatementProxyImpl;

import java.sql.SQLException;

import org.apache.ibatis.mapping.MappedStatement;

final class CustomDruidPooledStatement extends DruidPooledStatement {

	public CustomDruidPooledStatement(DruidPooledStatement under, MappedStatement ms) throws SQLException {
		super((DruidPooledConnection)under.getConnection(),new CustomStatementProxyImpl((StatementProxyImpl) under.getStatement(), ms));
	}

}
