/*
 * Picks the MyBatis SqlSessionFactory bean for a statement id. It takes the last dot-separated
 * segment of sqlId and reads the text before its first "_" as a database type. That type is
 * compared, ignoring case, with the trimmed values of every property whose key starts with
 * "mybatis.sql.session.factory.type", and the bean name is read from
 * "mybatis.sql.session.factory.bean." plus the matched value. If nothing yields a name, the
 * DEFAULT bean property is used, or FriendlyException is thrown. The names come from
 * PropertiesUtil's shared static properties, so those must be loaded before the first call.
 */
package com.tallera.qd.use.support;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StringUtil;

import com.tallera.qd.use.entity.FriendlyException;
import com.tallera.qd.use.util.PropertiesUtil;
import com.tallera.qd.use.util.SpringBeanFactory;

import java.util.Map;

import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 多数据源, 数据源类型, 动态切换
 */
public class SqlSessionFactoryDynamicDbSwitcher implements SqlSessionFactorySelecter{
	/**
	 * The logger category is SqlSessionFactoryUtil, so this class's debug output appears under
	 * that name.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(SqlSessionFactoryUtil.class);
	private static final String DELIMITERS = "_";
	
	@Override
	public SqlSessionFactory getSqlSessionFactory(String sqlId, Object paramObj) {
		//------------------选定SqlSession------------------//
		// 规则: sqlId 最后一部分中第一个"_"之前的字符串, 与配置的type忽略大小写相等
		String[] arr = sqlId.split("\\.");
		String simpleSqlId = arr[arr.length-1];
		Object sqlSessionFactoryObj = null;

		String dbType = "" ;
		// For example, "com.x.Mapper.oracle_findAll" gives the type "oracle". An id with no "_"
		// keeps the empty type.
		if (simpleSqlId.contains(DELIMITERS)){
			// 1. 这里取了第一个"_"之前的字符串
			dbType = simpleSqlId.substring(0, simpleSqlId.indexOf(DELIMITERS));
		}
		// 2. 从properties中获取映射关系{dbid=>beanId}
		Map<String, Object> typeMap = PropertiesUtil.matchKeys("mybatis.sql.session.factory.type");
		String factoryBeanName = null;
		// The loop stops at the first entry whose value matches. The lookup uses the value, not
		// the key, so entries with equal values lead to the same bean.
		for (Map.Entry<String, Object> entry : typeMap.entrySet()){
			String typeVal = StringUtil.trim(Convert.toStr(entry.getValue()));
			//typeVal的目的：mybatis.sql.session.factory.type属性中的别名，并去除空格
			
			
			if (dbType.equalsIgnoreCase(typeVal)){
				// The key is built from the configured value, not from the id's spelling. The id
				// "Oracle_x" against type "ORACLE" reads
				// "mybatis.sql.session.factory.bean.ORACLE".
				factoryBeanName = PropertiesUtil.getPropertyDirect("mybatis.sql.session.factory.bean." + typeVal);
				//如果typeVal为ORACLE,那么拼接后的键为mybatis.sql.session.factory.bean.ORACLE
				//配置文件：mybatis.sql.session.factory.bean.SYSTEM=system(这里的SYSTEM是数据库id)
				LOG.debug("###[Qd Framework] current selected SqlSessionFactory is [ {} ]", factoryBeanName );
				break;
			}
		}
		
		// 3. 如果未配置, 则默认使用: mybatis.sql.session.factory.bean.DEFAULT=SqlSessionFactory, 即动态切换不成功且有默认值设置
		if (StringUtil.isEmpty(factoryBeanName)){
			 // This fallback is also taken when a type matched but its bean property is missing or
			 // empty.
			 factoryBeanName = PropertiesUtil.getPropertyDirect("mybatis.sql.session.factory.bean.DEFAULT");
			 
			 LOG.debug("###[Qd Framework] because there is no special, so we use the default " +
					"SqlSessionFactory [ {} ]", factoryBeanName );
			 
			 if (StringUtil.isEmpty(factoryBeanName))
				throw FriendlyException.of("请确保配置项[mybatis.sql.session.factory.bean.DEFAULT]的存在!");
		}
		// 不管上述配置处于几, 最终的值要能用, 则取到bean进行执行
		sqlSessionFactoryObj = SpringBeanFactory.getBean(factoryBeanName);
		
		//------------------选定SqlSession over------------------//
		return (SqlSessionFactory)sqlSessionFactoryObj;
	}
}
