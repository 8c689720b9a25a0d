/*
 * Picks the MyBatis SqlSessionFactory bean for a statement by matching the prefix of the last id
 * segment against configured type properties. If nothing matches, it falls back to the bean named
 * by the DEFAULT property.
 */
package com.tallera.qd.use.support;

import cn.hutool.core.util.StringUtil;

import com.tallera.qd.use.util.PropertiesUtil;
import com.tallera.qd.use.util.SpringBeanFactory;

import java.util.Map;

import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicDbSwitchSqlSessionFactoryUtil implements SqlSessionFactorySelecter {
	private static final Logger LOG=LoggerFactory.getLogger(DynamicDbSwitchSqlSessionFactoryUtil.class);
	
	private static final String DELIMITERS = "_";
	
	@Override
	public SqlSessionFactory getSqlSessionFactory(String sqlId,Object paramObj) {
		String[] arr = sqlId.split("\\.");
		String simpleSqlId = arr[arr.length-1];
		Object sqlSessionFactoryObj = null;
		String dbType = "";
		// Example: sqlId a.b.mysql_findUser gives simpleSqlId mysql_findUser and dbType mysql.
		// Without an underscore, dbType stays empty.
		if(simpleSqlId.contains(DELIMITERS)) {
			dbType = simpleSqlId.substring(0, simpleSqlId.indexOf(DELIMITERS));;
		}
		Map<String, Object> typeMap = PropertiesUtil.matchKeys("mybatis.sql.session.factory.type");
		String factoryBeanName = null;
		for (Map.Entry<String, Object> entry : typeMap.entrySet()) {
			String typeVal = (String)entry.getValue();
			// The comparison ignores case, and the bean-name key is built from the configured
			// value rather than from dbType. So for dbType mysql, a type value MySQL is looked up
			// under mybatis.sql.session.factory.bean.MySQL.
			if(dbType.equalsIgnoreCase(typeVal)) {
				factoryBeanName = PropertiesUtil.getPropertyDirect("mybatis.sql.session.factory.bean."+typeVal);
				LOG.debug("###[Qd Framework] current selected SqlSessionFactory is [ {} ]",factoryBeanName);
				break;
			}
		}
		// Also reached when a type matched but its bean property was empty.
		if(StringUtil.isEmpty(factoryBeanName)) {
			factoryBeanName = PropertiesUtil.getPropertyDirect("mybatis.sql.session.factory.bean.DEFAULT");
			LOG.debug("###[Qd Framework] because there is no special, so we use the default SqlSessionFactory [ {} ]",factoryBeanName);
		}
		sqlSessionFactoryObj = SpringBeanFactory.getBean(factoryBeanName);
		return (SqlSessionFactory) sqlSessionFactoryObj;
	}

}
