/*
 * Boots the Spring application and registers a MyBatis session factory bean. The factory runs over
 * the context's DataSource, loads every mapper XML found under classpath mapper/, and wraps
 * statement execution with the SQL-logging interceptor.
 */
package com.tallera.example;

import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

import com.tallera.extend.mybatis.plugin.ExecutableSqlLogMybatisPlugin;
import com.tallera.extend.mybatis.spring.SqlSessionFactoryBeanExt;

/**
 * A small app that runs the Qd engine: services from service-default.xml over an in-memory H2 database.
 */
@SpringBootApplication
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	/** Named in db.properties as mybatis.sql.session.factory.bean.DEFAULT. */
	@Bean
	public SqlSessionFactoryBeanExt sqlSessionFactory(DataSource dataSource) throws Exception {
		SqlSessionFactoryBeanExt factory = new SqlSessionFactoryBeanExt();
		factory.setDataSource(dataSource);
		// The pattern resolver expands the wildcard to every matching XML resource on the
		// classpath. getResources can throw IOException, which is why the method declares
		// Exception.
		factory.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath:mapper/*.xml"));
		// The logging interceptor is the only plugin, and it is attached to the sessions this
		// factory creates.
		factory.setPlugins(new Interceptor[] { new ExecutableSqlLogMybatisPlugin() });
		return factory;
	}
}
