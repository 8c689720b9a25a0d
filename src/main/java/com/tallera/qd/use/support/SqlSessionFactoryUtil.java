/*
 * Selects a SqlSessionFactory bean by prefix. The last dot-separated segment of sqlId is
 * upper-cased and tested against each value of the "mybatis.sql.session.factory.type" properties.
 * The bean name comes from "mybatis.sql.session.factory.bean." plus the winning type. If no name
 * is found, the DEFAULT bean property is used, and FriendlyException is thrown when that is empty
 * as well.
 */
package com.tallera.qd.use.support;

import cn.hutool.core.util.StringUtil;

import com.tallera.qd.use.entity.FriendlyException;
import com.tallera.qd.use.util.PropertiesUtil;
import com.tallera.qd.use.util.SpringBeanFactory;

import java.util.Map;

import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 选择SqlSessionFactory
 */
public class SqlSessionFactoryUtil implements SqlSessionFactorySelecter {
	private static final Logger LOG = LoggerFactory.getLogger(SqlSessionFactoryUtil.class);
	
	@Override
	public SqlSessionFactory getSqlSessionFactory(String sqlId, Object paramObj) {
		String[] arr = sqlId.split("\\.");
		// getTestDynamicDBSwitcher2
		String simpleSqlId = arr[arr.length-1];
		Object sqlSessionFactoryObj = null;
		Map<String, Object> typeMap = PropertiesUtil.matchKeys("mybatis.sql.session.factory.type");
		String factoryBeanName = null;
		String matchedType = "";
		for (Map.Entry<String, Object> entry : typeMap.entrySet()){
			// The value is cast straight to String. Only the id is upper-cased, so only type
			// values without lowercase letters can match.
			String typeVal = (String) entry.getValue();
			// This is a plain prefix test with no "_" boundary, so "ORACLEX_q" also matches type
			// "ORACLE". When several types match, the longest wins.
			if (simpleSqlId.toUpperCase().startsWith(typeVal) && typeVal.length() > matchedType.length()){
				matchedType = typeVal;
				// With types "ORA" and "ORACLE" and id "ORACLE_q", ORACLE ends up chosen in either
				// order, because a shorter later match fails the length test.
				factoryBeanName = PropertiesUtil.getPropertyDirect("mybatis.sql.session.factory.bean." + typeVal);
				LOG.debug("###[Qd Framework] current selected SqlSessionFactory is [ {} ]", factoryBeanName );
			}
		}
		// This fallback is also taken when the winning type has no bean property.
		if (StringUtil.isEmpty(factoryBeanName)){
			 factoryBeanName = PropertiesUtil.getPropertyDirect("mybatis.sql.session.factory.bean.DEFAULT");
			 LOG.debug("###[Qd Framework] because there is no special, so we use the default " +
					"SqlSessionFactory [ {} ]", factoryBeanName );
			 if (StringUtil.isEmpty(factoryBeanName))
				throw FriendlyException.of("请确保配置项[mybatis.sql.session.factory.bean.DEFAULT]的存在!");
		}
		sqlSessionFactoryObj = SpringBeanFactory.getBean(factoryBeanName);
		return (SqlSessionFactory)sqlSessionFactoryObj;
	}
}
