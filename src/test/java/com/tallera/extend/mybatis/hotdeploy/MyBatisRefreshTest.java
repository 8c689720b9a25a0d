/*
 * Starts a Spring context with a Druid H2 pool, a SqlSessionFactoryBeanExt reading one classpath
 * mapper and one temporary file mapper, and the hot deploy listener. The test rewrites the file
 * mapper's SQL and polls the same session for up to fifteen seconds until the new result appears.
 * It also checks that a zero executor pool size is rejected and that a factory with no mapper
 * resources still builds.
 */
package com.tallera.extend.mybatis.hotdeploy;

import static org.junit.Assert.*;

import com.tallera.extend.mybatis.H2Mybatis;
import com.tallera.extend.mybatis.spring.SqlSessionFactoryBeanExt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.*;
import org.springframework.core.io.*;

/** Spring context with SqlSessionFactoryBeanExt and the hot deploy listener; an edited file mapper runs its new SQL. */
public class MyBatisRefreshTest {
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Static because the App bean methods read it while the context starts. The test assigns it
	 * before creating the context.
	 */
	static File mapper;

	static void write(String sql) throws Exception {
		Files.write(mapper.toPath(), ("<?xml version='1.0' encoding='UTF-8'?><!DOCTYPE mapper PUBLIC '-//mybatis.org//DTD Mapper 3.0//EN' "
				+ "'http://mybatis.org/dtd/mybatis-3-mapper.dtd'><mapper namespace='r'><select id='q' resultType='int'>" + sql
				+ "</select></mapper>").getBytes(StandardCharsets.UTF_8));
		// Moving the timestamp two seconds ahead ensures the rewritten file reads as newer than
		// the previous write, even if both writes land within the same coarse file time.
		mapper.setLastModified(System.currentTimeMillis() + 2000);
	}

	@Configuration
	public static class App {
		@Bean
		public DataSource dataSource() throws Exception {
			return H2Mybatis.pool("reload");
		}

		@Bean
		public SqlSessionFactoryBeanExt sqlSessionFactory(DataSource ds) {
			return H2Mybatis.factoryBean(ds, new Resource[] { new ClassPathResource("hot/mapper.xml"), new FileSystemResource(mapper) });
		}

		@Bean
		public MybatisHotDeploySpringApplicationListener hotDeploy() {
			return new MybatisHotDeploySpringApplicationListener();
		}
	}

	@Test
	public void editedMapperRunsNewSql() throws Exception {
		mapper = tmp.newFile("r.xml");
		write("select 1");
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(App.class);
				SqlSession s = ctx.getBean(SqlSessionFactory.class).openSession(true)) {
			// every mapper file is parsed after the parent's build
			assertEquals(3, s.selectList("m.list").size());
			assertEquals(Integer.valueOf(1), s.selectOne("r.q"));
			write("select 2");
			Object v = null;
			// Polling instead of a single sleep keeps the test independent of the listener's check
			// interval. The loop ends as soon as 2 comes back, or after fifteen seconds.
			for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !Integer.valueOf(2).equals(v); Thread.sleep(250))
				v = s.selectOne("r.q");
			assertEquals(2, v);
		}
		try {
			// A pool size of zero must be rejected at the setter with IllegalArgumentException.
			new SqlSessionFactoryBeanExt().setMapperExecutorPoolSize(0);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// a factory without mapper files builds too
		assertNotNull(H2Mybatis.factoryBean(H2Mybatis.pool("none"), null).getObject());
	}
}
