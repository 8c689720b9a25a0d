/*
 * Starts a Spring context whose configuration extends AutoConfigQdFramework and checks that
 * service files edited while it runs are picked up. The global config is built in memory with
 * debug on and a monitorInterval of 1. It includes one service file by classpath path and one by
 * absolute path, and a third arrives as a jar entry through setServiceLocations. All three first
 * point at the select hot.one; after one call each they are rewritten to hot.two, and each service
 * is polled until it returns the new row. The test ends by checking that a duplicate service id
 * across two included files still fails at start-up.
 */
package com.tallera.qd.core.support.hotdeploy;

import static org.junit.Assert.*;

import com.tallera.qd.core.factory.DefaultServiceFactory;
import com.tallera.qd.core.factory.ServiceFactory;
import com.tallera.qd.core.invoke.EntityVisitor;
import com.tallera.qd.use.support.AutoConfigQdFramework;
import com.tallera.qd.use.support.ServiceInvoker;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.MethodInvokingFactoryBean;
import org.springframework.context.annotation.*;
import org.springframework.core.io.*;

/** isDebug + monitorInterval start the refresher; edited service files (classpath, absolute, jar entry) serve the next call. */
public class SdAutoRefreshTest {
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * These are set by the test before the context is created, because App's constructor reads
	 * absFile and jar when the context instantiates it.
	 */
	static File cpFile, absFile, jar;

	/**
	 * One service in namespace h with a single select action. sqlId names a statement of the hot
	 * mapper, and the row lands under result r.
	 */
	static String svc(String id, String sqlId) {
		return "<service-config namespace='h'><service id='" + id + "'><action name='a'><property name='sqlId' value='" + sqlId
				+ "'/><property name='sqlType' value='select'/><property name='result' value='r'/></action></service></service-config>";
	}

	/**
	 * The DEFAULT factory property names the sqlSessionFactory bean defined below. isDebug is the
	 * only setting that differs between the two uses.
	 */
	static String config(boolean debug, String... includes) {
		StringBuilder sb = new StringBuilder("<configuration><properties><property name='mybatis.sql.session.factory.bean.DEFAULT' value='sqlSessionFactory'/></properties>"
				+ "<settings><property name='sqlSessionFactorySelecter' value='com.tallera.qd.use.support.SqlSessionFactoryUtil'/>"
				+ "<property name='isDebug' value='" + debug + "'/><property name='monitorInterval' value='1'/></settings><services>");
		for (String inc : includes) sb.append("<include resource='").append(inc).append("'/>");
		return sb.append("</services></configuration>").toString();
	}

	static void write(File f, String text) throws IOException {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// Moves the modification time 2 s ahead, so each rewrite carries a newer timestamp than
		// the write before it, even when both fall in the same coarse file system tick.
		f.setLastModified(System.currentTimeMillis() + 2000);
	}

	static void writeJar(String text) throws IOException {
		// The jar is rewritten whole with one entry. It is closed before its timestamp is set, so
		// the final write on close cannot overwrite that time.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("svc-jar.xml"));
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		jar.setLastModified(System.currentTimeMillis() + 2000);
	}

	@Configuration
	public static class App extends AutoConfigQdFramework {
		public App() throws Exception {
			setServiceXmlFile(new ByteArrayResource(config(true, "hotdeploy-tmp/svc-cp.xml", absFile.getAbsolutePath()).getBytes(StandardCharsets.UTF_8)));
			// The URL takes the form jar:file:...!/svc-jar.xml, addressing the entry inside the
			// archive.
			setServiceLocations(new Resource[] { new UrlResource("jar:" + jar.toURI() + "!/svc-jar.xml") });
		}

		@Bean
		public SqlSessionFactory sqlSessionFactory() throws Exception {
			org.apache.ibatis.session.Configuration c = new org.apache.ibatis.session.Configuration(new Environment("h2",
					new JdbcTransactionFactory(), new PooledDataSource("org.h2.Driver", "jdbc:h2:mem:hot", "sa", "")));
			// Two statements, hot.one and hot.two, whose single rows read {A=1} and {B=2}, so the
			// result string shows which one a service ran.
			String mapper = "<?xml version='1.0' encoding='UTF-8'?><!DOCTYPE mapper PUBLIC '-//mybatis.org//DTD Mapper 3.0//EN' 'http://mybatis.org/dtd/mybatis-3-mapper.dtd'>"
					+ "<mapper namespace='hot'><select id='one' resultType='map'>select 1 as A</select><select id='two' resultType='map'>select 2 as B</select></mapper>";
			new XMLMapperBuilder(new ByteArrayInputStream(mapper.getBytes(StandardCharsets.UTF_8)), c, "hot-mapper", c.getSqlFragments()).parse();
			return new SqlSessionFactoryBuilder().build(c);
		}
	}

	@Test
	public void editedServiceFilesServeTheNextCall() throws Exception {
		// The classpath file is created under the test classes root, so the include
		// hotdeploy-tmp/svc-cp.xml resolves through the class loader.
		File cpDir = new File(new File(SdAutoRefreshTest.class.getResource("/").toURI()), "hotdeploy-tmp");
		cpDir.mkdirs();
		cpFile = new File(cpDir, "svc-cp.xml");
		absFile = tmp.newFile("svc-abs.xml");
		jar = new File(tmp.getRoot(), "services.jar");
		write(cpFile, svc("hot.cp", "hot.one"));
		write(absFile, svc("hot.abs", "hot.one"));
		writeJar(svc("hot.jar", "hot.one"));
		// Creating the context runs App's constructor, so all three files must already exist here.
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(App.class)) {
			for (String id : new String[] { "hot.cp", "hot.abs", "hot.jar" })
				assertEquals("{A=1}", String.valueOf(ServiceInvoker.callSerivce(id, null).get("r")));
			Thread.sleep(1200);
			write(cpFile, svc("hot.cp", "hot.two"));
			write(absFile, svc("hot.abs", "hot.two"));
			writeJar(svc("hot.jar", "hot.two"));
			for (String id : new String[] { "hot.cp", "hot.abs", "hot.jar" }) {
				Map<String, Object> out = null;
				// Polls every 200 ms for up to 10 s and stops once the result holds column B. The
				// assertion then names any service that never switched.
				for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(200)) {
					out = ServiceInvoker.callSerivce(id, null);
					if (String.valueOf(out.get("r")).contains("B")) break;
				}
				assertEquals(id, "{B=2}", String.valueOf(out.get("r")));
			}
		} finally {
			// This file lies outside the TemporaryFolder, so it is deleted here explicitly.
			cpFile.delete();
		}
		// a duplicate id at start-up still fails
		write(new File(tmp.getRoot(), "dup.xml"), svc("hot.abs", "hot.one"));
		try {
			// absFile still defines hot.abs and dup.xml defines it again. With debug off, the
			// factory is expected to reject the second definition.
			new DefaultServiceFactory(new ByteArrayInputStream(config(false, absFile.getAbsolutePath(),
					new File(tmp.getRoot(), "dup.xml").getAbsolutePath()).getBytes(StandardCharsets.UTF_8)));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("duplicate service id : [ hot.abs ]"));
		}
	}
}
