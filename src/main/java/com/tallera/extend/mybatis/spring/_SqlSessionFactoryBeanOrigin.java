/*
 * Stock SqlSessionFactoryBean that prints the mapper file count and how long the ordinary build
 * took, giving a timing baseline to compare against SqlSessionFactoryBeanExt.
 */
package com.tallera.extend.mybatis.spring;

import java.io.IOException;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.core.io.Resource;
import org.springframework.util.StopWatch;

/**
 * 普通SqlSessionFactoryBean的解析耗时
 */
public class _SqlSessionFactoryBeanOrigin extends SqlSessionFactoryBean {

	@Override
	public void setMapperLocations(Resource[] mapperLocations) {
		super.setMapperLocations(mapperLocations);
		// Reads length directly, so a null array throws here, after the parent has already stored
		// it.
		System.out.println("the count of mapping file is [" + mapperLocations.length + "]");
	}

	@Override
	protected SqlSessionFactory buildSqlSessionFactory() throws IOException {
		StopWatch sw = new StopWatch();
		sw.start();
		// The timer covers the whole parent build, including configuration setup, not just mapper
		// parsing.
		SqlSessionFactory sqlSessionFactory = super.buildSqlSessionFactory();
		sw.stop();
		System.out
				.println("parse all mapping files use time [ " + sw.getTotalTimeSeconds()
						+ " ] seconds; the count of mappedStatement parsed is [ "
						+ sqlSessionFactory.getConfiguration().getMappedStatementNames().size() + " ]");
		return sqlSessionFactory;
	}
}
