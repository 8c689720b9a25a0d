package com.tallera.extend.mybatis.druid;

import static org.junit.Assert.*;

import com.alibaba.druid.filter.FilterEventAdapter;
import com.alibaba.druid.proxy.jdbc.StatementProxy;
import com.tallera.extend.mybatis.H2Mybatis;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;
import org.junit.Test;

/** Job 15: on a Druid pool with a filter, prepared, plain and callable statements reach the filter carrying their MappedStatement. */
public class LogSqlIdIntoDruidLogInterceptorTest {

	@Test
	public void statementsCarryTheirMappedStatement() throws Exception {
		List<String> seen = new ArrayList<>();
		FilterEventAdapter sqlIdLog = new FilterEventAdapter() {
			@Override
			protected void statementExecuteBefore(StatementProxy statement, String sql) {
				seen.add(statement instanceof MybatisProvider ? statement.getClass().getSimpleName() + ":" + ((MybatisProvider) statement).getMS().getId() : sql);
			}
		};
		DataSource ds = H2Mybatis.pool("druid", sqlIdLog);
		seen.clear();
		try (SqlSession s = H2Mybatis.factory(ds, new LogSqlIdIntoDruidLogInterceptor()).openSession(true)) {
			assertEquals(3, s.selectList("m.list").size());
			assertEquals(Integer.valueOf(3), s.selectOne("m.plain"));
			assertEquals(Integer.valueOf(7), s.selectOne("m.call"));
		}
		assertEquals("[CustomPreparedStatementProxyImpl:m.list, CustomStatementProxyImpl:m.plain, CustomCallableStatementProxyImpl:m.call]",
				seen.toString());
	}
}
