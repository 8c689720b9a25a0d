/*
 * Checks that a DruidSelfDesciptionDataSource whose first physical connection fails logs the url
 * and user at ERROR and still rethrows the SQLException. It also checks that DataSourceUtil builds
 * the same masked description for Druid and MyBatis pooled sources, with placeholders for a source
 * it cannot read.
 */
package com.tallera.extend.druid;

import static org.junit.Assert.*;

import com.alibaba.druid.pool.DruidDataSource;
import com.tallera.extend.mybatis.H2Mybatis;
import com.tallera.support.util.DataSourceUtil;

import java.sql.SQLException;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.logging.log4j.Level;
import org.junit.Test;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

/** A failed physical connection is logged with url and user, then rethrown; DataSourceUtil describes Pooled and Druid sources. */
public class DruidSelfDesciptionDataSourceTest {

	@Test
	public void logsFailedConnectionAndDescribesSources() throws Exception {
		// The capture is attached before init, so the failure that init logs is collected.
		StringBuilder log = H2Mybatis.capture(DruidSelfDesciptionDataSource.class, Level.ERROR);
		DruidSelfDesciptionDataSource ds = new DruidSelfDesciptionDataSource();
		// IFEXISTS=TRUE makes H2 refuse to create the missing in-memory database, so the
		// connection attempt fails with a not-found message.
		ds.setUrl("jdbc:h2:mem:missing;IFEXISTS=TRUE");
		ds.setUsername("nobody");
		// An initial size of one makes init open a physical connection immediately.
		ds.setInitialSize(1);
		try {
			ds.init();
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not found"));
		} finally {
			ds.close();
		}
		assertTrue(log.toString(), log.toString().contains("url: jdbc:h2:mem:missing;IFEXISTS=TRUE, username : nobody"));

		DruidDataSource druid = new DruidDataSource();
		druid.setUrl("jdbc:h2:mem:d");
		druid.setUsername("sa");
		assertEquals("url : [ jdbc:h2:mem:d ] ; username : [ sa ] ; password : [ ****** ]", DataSourceUtil.getDesciptionInfo(druid));
		assertEquals("url : [ jdbc:h2:mem:p ] ; username : [ u ] ; password : [ ****** ]",
				DataSourceUtil.getDesciptionInfo(new PooledDataSource("org.h2.Driver", "jdbc:h2:mem:p", "u", "pw")));
		// For a source type it does not handle, the description falls back to NONE and NO-USER.
		// The password appears masked in all three cases.
		assertEquals("url : [ NONE ] ; username : [ NO-USER ] ; password : [ ****** ]", DataSourceUtil.getDesciptionInfo(new SimpleDriverDataSource()));
	}
}
