/*
 * Registers two H2-backed factories as Spring beans sfA and sfB and checks which one each selecter
 * returns for a statement id. The selecters read mybatis.sql.session.factory.* properties: bean.X
 * names the bean for key X, type.1 declares ORACLE as a type, and bean.DEFAULT is the fallback.
 * Properties set by a config built later are seen by selecters made earlier. The routing dao then
 * runs statements on the factory an alias picks.
 */
package com.tallera.qd.use.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.tallera.qd.QdBootTestBase;
import com.tallera.qd.core.factory.DefaultServiceFactory;
import com.tallera.qd.core.factory.SConfiguration;
import com.tallera.qd.use.dao.impl.MyBatisRoutingDaoImpl;
import com.tallera.qd.use.entity.FriendlyException;
import com.tallera.qd.use.util.SpringBeanFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

/** The SqlSessionFactory each selecter picks from the mybatis.sql.session.factory.* properties of the global config. */
public class SqlSessionFactorySelecterTest {

	/** Builds a global config whose properties are the given name/value pairs. */
	private static SConfiguration config(String selecter, String... props) {
		StringBuilder xml = new StringBuilder("<configuration><properties>");
		// Each name gets the mybatis.sql.session.factory. prefix, so ("bean.DEFAULT", "sfA")
		// becomes mybatis.sql.session.factory.bean.DEFAULT=sfA. props must hold an even count.
		for (int i = 0; i < props.length; i += 2) {
			xml.append("<property name=\"mybatis.sql.session.factory.").append(props[i]).append("\" value=\"")
					.append(props[i + 1]).append("\"/>");
		}
		xml.append("</properties><settings><property name=\"sqlSessionFactorySelecter\" value=\"")
				.append(selecter).append("\"/></settings></configuration>");
		return new DefaultServiceFactory(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8))).getConfig();
	}

	@Test
	public void selectersChooseByTypePrefixAliasAndDefault() throws Exception {
		SqlSessionFactory a = QdBootTestBase.factory("qdSelA");
		SqlSessionFactory b = QdBootTestBase.factory("qdSelB");
		GenericApplicationContext spring = new GenericApplicationContext();
		spring.registerBean("sfA", SqlSessionFactory.class, () -> a);
		spring.registerBean("sfB", SqlSessionFactory.class, () -> b);
		spring.refresh();
		// Selecters look bean names up through SpringBeanFactory, so it must point at this context
		// before any call.
		SpringBeanFactory.init(spring);

		SqlSessionFactorySelecter switcher = config(SqlSessionFactoryDynamicDbSwitcher.class.getName(),
				"type.1", "ORACLE", "bean.ORACLE", "sfB", "bean.alt", "sfB").getSqlSessionFactorySelecter();
		// The oracle_ prefix of the statement name matches the declared ORACLE type, whose bean is
		// sfB.
		assertSame(b, switcher.getSqlSessionFactory("qd.oracle_find", null));
		try {
			// Without a prefix the call needs bean.DEFAULT, which no config has set yet.
			switcher.getSqlSessionFactory("qd.find", null);
			fail("no DEFAULT");
		} catch (FriendlyException e) {
			assertEquals("请确保配置项[mybatis.sql.session.factory.bean.DEFAULT]的存在!", e.getMessage());
		}

		SConfiguration withDefault = config(SqlSessionFactoryDynamicDbSwitcher2.class.getName(), "bean.DEFAULT", "sfA");
		// The same switcher now returns sfA, because building withDefault set bean.DEFAULT where
		// this selecter reads it. mysql_ is no declared type, so it falls back to the default too.
		assertSame(a, switcher.getSqlSessionFactory("qd.find", null));
		assertSame(a, switcher.getSqlSessionFactory("qd.mysql_find", null));

		SqlSessionFactorySelecter byAlias = withDefault.getSqlSessionFactorySelecter();
		// $$alt_ picks the bean.alt entry. Oracle_ matches regardless of case, using the
		// bean.ORACLE property left by the first config.
		assertSame(b, byAlias.getSqlSessionFactory("qd.$$alt_find", null));
		assertSame(b, byAlias.getSqlSessionFactory("qd.Oracle_find", null));
		assertSame(a, byAlias.getSqlSessionFactory("qd.find", null));

		// SqlSessionFactoryUtil matches oracle without an underscore.
		// DynamicDbSwitchSqlSessionFactoryUtil needs oracle_ and sends oracleFind to the default.
		SqlSessionFactorySelecter util = new SqlSessionFactoryUtil();
		assertSame(b, util.getSqlSessionFactory("qd.oracleFind", null));
		assertSame(a, util.getSqlSessionFactory("qd.find", null));
		SqlSessionFactorySelecter dyn = new DynamicDbSwitchSqlSessionFactoryUtil();
		assertSame(b, dyn.getSqlSessionFactory("qd.oracle_find", null));
		assertSame(a, dyn.getSqlSessionFactory("qd.oracleFind", null));

		// the routing dao runs an aliased call on the aliased factory
		MyBatisRoutingDaoImpl dao = new MyBatisRoutingDaoImpl();
		dao.setConfig(withDefault);
		// qd.dbName returns QDSELB through alias alt and QDSELA without an alias, showing which
		// factory ran the statement.
		assertEquals("QDSELB", dao.selectOneDirect("alt", "qd.dbName", null));
		assertEquals("QDSELA", dao.selectOneDirect("qd.dbName", null));
		assertEquals(1, dao.selectList("alt", "qd.getUser", Collections.singletonMap("id", 1)).size());
		// on MyBatis's own JDBC transactions the dao's write stays
		Configuration cb = b.getConfiguration();
		cb.setEnvironment(new Environment("jdbc", new JdbcTransactionFactory(), cb.getEnvironment().getDataSource()));
		Map<String, Object> frank = new HashMap<>();
		frank.put("id", 6);
		frank.put("name", "Frank");
		assertEquals(1, dao.insert("alt", "qd.addUser", frank));
		// The row inserted with id 6 is found again through the same alias.
		assertEquals(1, dao.selectList("alt", "qd.getUser", frank).size());
	}
}
