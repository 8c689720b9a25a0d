/*
 * Chooses a SqlSessionFactory by an explicit alias. When the last segment of sqlId starts with
 * "$$", the text between "$$" and the next "_" names the alias. The bean name is read from
 * "mybatis.sql.session.factory.bean." plus that alias and fetched typed as SqlSessionFactory.
 * Every other id goes to an SqlSessionFactoryDynamicDbSwitcher, which applies the type-prefix rule
 * and DEFAULT fallback.
 */
package com.tallera.qd.use.support;

import cn.hutool.core.util.StringUtil;

import com.tallera.qd.use.util.PropertiesUtil;
import com.tallera.qd.use.util.SpringBeanFactory;

import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 多数据源, 数据源类型, 动态切换
 * 改进版，多数据源问题，指定数据源的时候， 通过配置别名 标识映射具体哪个 数据源
 */
public class SqlSessionFactoryDynamicDbSwitcher2 implements SqlSessionFactorySelecter {
	private static final Logger LOG = LoggerFactory.getLogger(SqlSessionFactoryUtil.class);
	
	/**
	 * The delegate keeps no state, so one instance per switcher serves all calls.
	 */
	private SqlSessionFactoryDynamicDbSwitcher under = new SqlSessionFactoryDynamicDbSwitcher();
	
	/**
	 * !$$system_f_test_7
	 * !$$oracle_f_test_7
	 * 使用$$前缀, 则"$$"与"_"之间的部分(如system)为数据源别名
	 */
	public static final String PREF_INNER = "$$";
	
	@Override
	public SqlSessionFactory getSqlSessionFactory(String sqlId, Object paramObj) {
		// 1. 规则: sqlId 的最后一部分以 $$alias_ 开头, 则按alias选定数据源
		String[] arr = sqlId.split("\\.");
		// 简单Id: getTestDynamicDBSwitcher
		String simpleSqlId = arr[arr.length-1];
		// For example, "com.x.Mapper.$$system_getTest" gives the alias "system" and the key
		// "mybatis.sql.session.factory.bean.system". The alias keeps its case.
		if (simpleSqlId.startsWith(PREF_INNER)){
			// 为"$$system_getTestDynamicDBSwitcher"
			LOG.debug("###[Qd Framework] inner dataSource Switcher [ {} ]", sqlId);
			
			// 1. 获取前缀与"_"之间的字符串
			String dataSourceAlias = StringUtil.subBetween(simpleSqlId, PREF_INNER, "_");
			
			// 2. 直接取到则OK
			String factoryBeanName = PropertiesUtil.getPropertyDirect("mybatis.sql.session.factory.bean." + dataSourceAlias);
			// This path has no empty-name check and no DEFAULT fallback, unlike the delegate.
			return  SpringBeanFactory.getBean(factoryBeanName,SqlSessionFactory.class);
		}
		// over
		return under.getSqlSessionFactory(sqlId, paramObj);
	}
}
