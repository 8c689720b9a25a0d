/*
 * Moves mapper XML parsing out of the stock SqlSessionFactoryBean build so it can run in parallel.
 * setMapperLocations keeps the resources locally instead of passing them up, so the parent builds
 * its Configuration without them. buildSqlSessionFactory then hands that Configuration to
 * MybatisMappingFileMultiThreadParser, and only afterwards gives the resources to the parent.
 */
package com.tallera.extend.mybatis.spring;

import java.io.IOException;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;

/**
 * 并行解析MyBatis文件, 需要覆写org.mybatis.spring.SqlSessionFactoryBean<br>
 * <br>
 * 思路:<br>
 * 1. 覆写setMapperLocations方法, 将mapping文件列表保留在本类中, 不交给父类解析
 * 2. 覆写buildSqlSessionFactory方法, 父类构建完成后再并行解析mapping文件
 * 3. 开启多线程方式编译所有mapping文件
 */
public class SqlSessionFactoryBeanExt extends SqlSessionFactoryBean {

	static final Logger LOG = LoggerFactory.getLogger(SqlSessionFactoryBeanExt.class);

	private Resource[] mapperLocationsSelf;

	/**
	 * 解析mapping文件的线程池大小<br>
	 */
	private int mapperExecutorPoolSize = 10;

	public SqlSessionFactoryBeanExt() {
		super();
	}

	// 暂时不用，算个挂名
	Resource[] getMapperLocations() {
		return this.mapperLocationsSelf;
	};

	public int getMapperExecutorPoolSize() {
		return mapperExecutorPoolSize;
	}

	public void setMapperExecutorPoolSize(int mapperExecutorPoolSize) {
		if (mapperExecutorPoolSize <= 0)
			throw new IllegalArgumentException("mapperExecutorPoolSize必须大于0");
		this.mapperExecutorPoolSize = mapperExecutorPoolSize;
	}

	@Override
	public void setMapperLocations(Resource[] mapperLocations) {
		this.mapperLocationsSelf = mapperLocations;
	}

	@Override
	protected SqlSessionFactory buildSqlSessionFactory() throws IOException {
		SqlSessionFactory sqlSessionFactory = super.buildSqlSessionFactory();
		parseMappingFile(sqlSessionFactory.getConfiguration());
		// The parent receives the locations only after its own build has already run, so that
		// build did not parse them as well.
		super.setMapperLocations(mapperLocationsSelf);
		return sqlSessionFactory;
	}

	/**
	 * 并行解析mapping文件
	 */
	private void parseMappingFile(Configuration configuration) {
		new MybatisMappingFileMultiThreadParser()
				.setMapperExecutorPoolSize(mapperExecutorPoolSize)
				.parse(mapperLocationsSelf, configuration);
	}
}
