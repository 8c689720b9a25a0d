/*
 * Starts an embedded Tomcat 7 whose context runs a Spring ContextLoaderListener and the debug-mode
 * initializer, with a SqlSessionFactory bean built from a mapper file on disk. It then counts
 * threads named Mybatis-Refresh-Thread: there must be one after start, and still one after
 * InitDebugServlet's init is called a second time by hand. The Druid console page must answer 200.
 */
package com.tallera.extend.servlet;

import static org.junit.Assert.*;

import com.tallera.extend.mybatis.H2Mybatis;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.core.StandardWrapper;
import org.apache.catalina.startup.Tomcat;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/** In Tomcat 7, a subclass turning both flags on gets the Druid console at /druid/* and mapper hot reload started once by InitDebugServlet. */
public class DebugModeInitializerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sets both flags in the constructor, before the test calls onStartup.
	 */
	static class DebugInit extends AbstractDebugModeInitializer {
		DebugInit() {
			startDruidStat = true;
			startMybatisHotDeploy = true;
		}
	}

	@Configuration
	public static class App {
		@Bean
		public SqlSessionFactory sqlSessionFactory() throws Exception {
			// The mapper is wrapped as a FileSystemResource on the resolved classpath file, so the
			// resource points at a file on disk rather than at a classpath entry.
			Resource mapper = new FileSystemResource(new ClassPathResource("hot/mapper.xml").getFile());
			return H2Mybatis.factoryBean(H2Mybatis.pool("debug"), new Resource[] { mapper }).getObject();
		}
	}

	static long refreshThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Mybatis-Refresh-Thread")).count();
	}

	@Test
	public void druidConsoleAndMapperHotReload() throws Exception {
		LocalTomcat local = new LocalTomcat();
		Tomcat tomcat = local.tomcat;
		Context ctx = tomcat.addContext("", tmp.newFolder("web").getAbsolutePath());
		AnnotationConfigWebApplicationContext spring = new AnnotationConfigWebApplicationContext();
		spring.register(App.class);
		// The listener is added before onStartup runs, inside the same container initializer, so
		// both are registered as Tomcat starts the context.
		ctx.addServletContainerInitializer((classes, sc) -> {
			sc.addListener(new ContextLoaderListener(spring));
			new DebugInit().onStartup(sc);
		}, null);
		tomcat.start();
		try {
			assertEquals(1, refreshThreads());
			((StandardWrapper) ctx.findChild("InitDebugServlet")).getServlet().init(((StandardWrapper) ctx.findChild("InitDebugServlet")));
			assertEquals(1, refreshThreads());
			assertEquals(200, local.call("GET", "/druid/index.html").status);
		} finally {
			local.stop();
		}
	}
}
