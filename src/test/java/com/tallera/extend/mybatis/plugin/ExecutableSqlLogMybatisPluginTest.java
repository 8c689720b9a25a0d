/*
 * Builds a MyBatis session factory over an H2 pool with the SQL-log plugin, captures its DEBUG
 * output, then runs one select that succeeds and one that fails. The good select must log its
 * sqlId and its SQL with the two parameters put in place, while SqlUtil.showSql still gives the
 * placeholder form. The failing statement's PersistenceException message must carry both the
 * filled SQL and the bad column.
 */
package com.tallera.extend.mybatis.plugin;

import static org.junit.Assert.*;

import com.tallera.extend.mybatis.H2Mybatis;
import com.tallera.support.util.SqlUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.Level;
import org.junit.Test;

/** The SQL-log plugin in MyBatis over H2 logs the SQL with values filled in; moreExceptionDetailInfo wraps a failure with it. */
public class ExecutableSqlLogMybatisPluginTest {

	@Test
	public void logsFilledSqlAndWrapsFailure() throws Exception {
		// The log is read as one string after each statement, so the capture has to be in place
		// before any statement runs.
		StringBuilder log = H2Mybatis.capture(ExecutableSqlLogMybatisPlugin.class, Level.DEBUG);
		ExecutableSqlLogMybatisPlugin plugin = new ExecutableSqlLogMybatisPlugin();
		Properties props = new Properties();
		props.setProperty("moreExceptionDetailInfo", "true");
		// The flag is set before the plugin goes into the factory, so the failing select later
		// runs with it on.
		plugin.setProperties(props);
		try (SqlSession s = H2Mybatis.factory(H2Mybatis.pool("plugin"), plugin).openSession(true)) {
			Map<String, Object> param = new HashMap<>();
			param.put("id", 2);
			param.put("name", "b");
			assertNotNull(s.selectOne("m.byId", param));
			assertTrue(log.toString(), log.toString().contains("current sqlId is [ m.byId ]"));
			assertTrue(log.toString(), log.toString().contains("where ID = 2 and NAME = b"));
			// showSql returns the bound SQL with ? placeholders, unlike the log line, which shows
			// 2 and b.
			assertTrue(SqlUtil.showSql(s, "m.byId", param).endsWith("where ID = ? and NAME = ?"));
			try {
				s.selectList("m.bad", param);
				fail();
			} catch (PersistenceException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("select NOPE from T where ID = 2"));
				assertTrue(e.getMessage(), e.getMessage().contains("NOPE"));
			}
		}
	}
}
