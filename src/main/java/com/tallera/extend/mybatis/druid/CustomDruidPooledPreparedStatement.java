/*
 * Rebuilds a Druid pooled prepared statement on the same connection after swapping the holder's
 * statement for a CustomPreparedStatementProxyImpl that carries the MappedStatement. decorate runs
 * as a static call inside the super arguments, so the swap is complete before the parent
 * constructor receives the holder.
 */
package com.tallera.extend.mybatis.druid;

import cn.hutool.core.util.ReflectUtil;

import com.alibaba.druid.pool.DruidPooledConnection;
import com.alibaba.druid.pool.DruidPooledPreparedStatement;
import com.alibaba.druid.pool.PreparedStatementHolder;
import com.alibaba.druid.proxy.jdbc.PreparedStatementProxyImpl;

import java.sql.SQLException;

import org.apache.ibatis.mapping.MappedStatement;

final class CustomDruidPooledPreparedStatement extends DruidPooledPreparedStatement {

	public CustomDruidPooledPreparedStatement(DruidPooledPreparedStatement under, MappedStatement ms) throws SQLException {
		super((DruidPooledConnection)under.getConnection(),decorate(under.getPreparedStatementHolder(), ms));
	}

	/**
	 * 通过反射将{@code holder}中的{@code PreparedStatementProxyImpl}替换为自定义的实现{@code CustomPreparedStatementProxyImpl}
	 */
	private static PreparedStatementHolder decorate(PreparedStatementHolder holder, MappedStatement ms){
		// The holder object is changed in place. under shares the same holder, so it sees the new
		// proxy too. The cast fails if the holder's statement is not a PreparedStatementProxyImpl.
		ReflectUtil.setFieldValue(holder, "statement",new CustomPreparedStatementProxyImpl((PreparedStatementProxyImpl) holder.statement, ms));
		return holder;
	}

}
