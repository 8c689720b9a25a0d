/*
 * Shared fixture for the MyBatis and Druid tests. pool builds a Druid data source on a named
 * in-memory H2 database and loads hot/db.sql into it through its first connection. factoryBean and
 * factory set up SqlSessionFactoryBeanExt as a Spring context would, with a type alias package,
 * mapper resources and plugins. capture attaches a collecting appender to one class's logger.
 */
package com.tallera.extend.mybatis;

import com.alibaba.druid.filter.Filter;
import com.tallera.extend.druid.DruidSelfDesciptionDataSource;
import com.tallera.extend.mybatis.spring.SqlSessionFactoryBeanExt;

import java.sql.Connection;
import java.util.Arrays;

import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.Property;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/** Test host: a Druid pool over an in-memory H2 database holding hot/db.sql; MyBatis factories built as Spring builds them. */
public final class H2Mybatis {

	public static DruidSelfDesciptionDataSource pool(String db, Filter... filters) throws Exception {
		DruidSelfDesciptionDataSource ds = new DruidSelfDesciptionDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so the script's data remains for later connections.
		ds.setUrl("jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1");
		ds.setUsername("sa");
		ds.setTestWhileIdle(false);
		// Filters are installed as proxy filters, so they also see the setup script below. Callers
		// clear anything a filter recorded once pool returns.
		ds.setProxyFilters(Arrays.asList(filters));
		try (Connection c = ds.getConnection()) {
			ScriptUtils.executeSqlScript(c, new ClassPathResource("hot/db.sql"));
		}
		return ds;
	}

	public static SqlSessionFactoryBeanExt factoryBean(DataSource ds, Resource[] mappers, Interceptor... plugins) {
		SqlSessionFactoryBeanExt bean = new SqlSessionFactoryBeanExt();
		bean.setDataSource(ds);
		bean.setTypeAliasesPackage("com.tallera.extend.mybatis.typealias");
		bean.setMapperLocations(mappers);
		bean.setPlugins(plugins);
		return bean;
	}

	public static SqlSessionFactory factory(DataSource ds, Interceptor... plugins) throws Exception {
		// getObject builds the factory from the bean's settings, with hot/mapper.xml as the only
		// mapper.
		return factoryBean(ds, new Resource[] { new ClassPathResource("hot/mapper.xml") }, plugins).getObject();
	}

	/** Collects the messages the class logs at the level given or above. */
	public static StringBuilder capture(Class<?> cls, Level level) {
		StringBuilder out = new StringBuilder();
		// The level is set on the class's own logger name, so messages below that level never
		// reach the appender.
		Configurator.setLevel(cls.getName(), level);
		// The appender is started before it is attached, because log4j2 does not deliver events to
		// an appender that has not been started.
		AbstractAppender app = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent e) {
				// Only the formatted message text is kept, one line per event, without level or
				// stack trace.
				out.append(e.getMessage().getFormattedMessage()).append('\n');
			}
		};
		app.start();
		((org.apache.logging.log4j.core.Logger) LogManager.getLogger(cls)).addAppender(app);
		return out;
	}
}
