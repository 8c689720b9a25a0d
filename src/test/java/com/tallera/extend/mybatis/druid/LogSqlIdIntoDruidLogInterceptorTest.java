/*
 * Checks that LogSqlIdIntoDruidLogInterceptor lets a Druid filter see which mapped statement
 * issued each SQL. Before each execution, the filter records the proxy class and MappedStatement
 * id when the statement is a MybatisProvider, and the raw SQL otherwise. Three queries cover
 * prepared, plain and callable statements. A second run adds another StatementHandler plugin and
 * turns on MyBatis statement logging.
 */
package com.tallera.extend.mybatis.druid;

import static org.junit.Assert.*;

import com.alibaba.druid.filter.FilterEventAdapter;
import com.alibaba.druid.proxy.jdbc.StatementProxy;
import com.tallera.extend.mybatis.H2Mybatis;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.Test;

/** On a Druid pool with a filter, prepared, plain and callable statements reach the filter carrying their MappedStatement. */
public class LogSqlIdIntoDruidLogInterceptorTest {

	@Test
	public void statementsCarryTheirMappedStatement() throws Exception {
		List<String> seen = new ArrayList<>();
		FilterEventAdapter sqlIdLog = new FilterEventAdapter() {
			@Override
			protected void statementExecuteBefore(StatementProxy statement, String sql) {
				// Recording the raw SQL for any other statement makes one that bypassed the
				// interceptor show up in the list as plain text.
				seen.add(statement instanceof MybatisProvider ? statement.getClass().getSimpleName() + ":" + ((MybatisProvider) statement).getMS().getId() : sql);
			}
		};
		DataSource ds = H2Mybatis.pool("druid", sqlIdLog);
		// Creating the pool ran the setup script through this same filter, so those entries are
		// discarded first.
		seen.clear();
		try (SqlSession s = H2Mybatis.factory(ds, new LogSqlIdIntoDruidLogInterceptor()).openSession(true)) {
			assertEquals(3, s.selectList("m.list").size());
			assertEquals(Integer.valueOf(3), s.selectOne("m.plain"));
			assertEquals(Integer.valueOf(7), s.selectOne("m.call"));
		}
		assertEquals("[CustomPreparedStatementProxyImpl:m.list, CustomStatementProxyImpl:m.plain, CustomCallableStatementProxyImpl:m.call]",
				seen.toString());

		// under another statement plugin, and with MyBatis's statement log on (the statement comes back as its logging proxy)
		seen.clear();
		// Raising logger m, the mapper namespace, to DEBUG turns on MyBatis statement logging,
		// which hands back a logging proxy. The level is restored afterwards.
		Configurator.setLevel("m", Level.DEBUG);
		try (SqlSession s = H2Mybatis.factory(ds, new PassThrough(), new LogSqlIdIntoDruidLogInterceptor()).openSession(true)) {
			assertEquals(3, s.selectList("m.list").size());
		} finally {
			Configurator.setLevel("m", Level.WARN);
		}
		assertEquals("[CustomPreparedStatementProxyImpl:m.list]", seen.toString());
	}

	/**
	 * Intercepts the same prepare method and only proceeds, so the handler ends up wrapped by two
	 * plugins.
	 */
	@Intercepts(@Signature(type = StatementHandler.class, method = "prepare", args = { Connection.class, Integer.class }))
	public static class PassThrough implements Interceptor {
		@Override
		public Object intercept(Invocation invocation) throws Throwable {
			return invocation.proceed();
		}
	}
}
