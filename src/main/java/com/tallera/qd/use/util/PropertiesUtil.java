/*
 * Holds one static Properties shared by the whole process. setProp merges entries in, the getters
 * read single keys, and matchKeys filters by key prefix. getSubProperties works on any given map.
 * getSmartServiceSettings loads a separate settings object on its first call.
 */
package com.tallera.qd.use.util;

import cn.hutool.core.convert.Convert;

import com.tallera.qd.core.builder.xml.XMLSConfigBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置内容
 **/
public class PropertiesUtil {
	private static final Logger LOG = LoggerFactory.getLogger(PropertiesUtil.class);
	/**
	 * Every caller shares this one instance. setProp overwrites keys that already exist but never
	 * removes any.
	 */
	private static final Properties prop = new Properties();
	
	public static void setProp(Properties props) {
		prop.putAll(props);
	}

	public static Object getProperty(String key) {
		return prop.get(key);
	}
	
	/**
	 * The cast is unchecked, so a type mismatch surfaces as ClassCastException where the caller
	 * assigns the result.
	 */
	public static <T> T getPropertyDirect(String key) {
		return (T) prop.get(key);
	}
	
	/**
	 * 获取prop中以指定字符串开头的key及其value
	 * @param startWidth
	 */
	public static Map<String, Object> matchKeys(String startWidth) {
		// The returned keys keep the full prefix, for example
		// "mybatis.sql.session.factory.type.ORACLE". The map is empty when no key matches.
		Map<String, Object> propertyMap = new HashMap<>();
		for (Map.Entry<Object, Object> entry : prop.entrySet()) {
			String key = Convert.toStr(entry.getKey());
			if (key.startsWith(startWidth)) {
				propertyMap.put(key, getProperty(key));
			}
		}
		return propertyMap;
	}

	/**
	 * 如map中包含前缀为startWidth的key, 则以去掉前缀后的key存放其属性值
	 * E.g.: startWidth=dynamic.datasource.alias., map={dynamic.datasource.alias.orcl=orcl} => {"orcl":"orcl"}
	 * @param map
	 * @param startWidth
	 */
	public static Map<String, String> getSubProperties(Map<String, ?> map, String startWidth) {
		Map<String, String> propertyMap = new HashMap<>();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			String key = entry.getKey();
			// Null values become "". The prefix is cut off, so "dynamic.datasource.alias.orcl" is
			// stored as "orcl".
			String value = Convert.toStr(entry.getValue(),"");
			if (key.startsWith(startWidth)) {
				propertyMap.put(key.substring(startWidth.length()), value);
			}
		}
		return propertyMap;
	}
	
	//--------------------------- 服务相关的配置项 ---------------------------//
	
	private static Properties serviceSettings = null;
	
	/**
	 * 获取默认的Service配置项
	 */
	@Deprecated
	public static Properties getSmartServiceSettings() {
		// The settings are loaded on first use and then reused. A null result is loaded again on
		// the next call.
		if (null == serviceSettings ) {
			serviceSettings = XMLSConfigBuilder.getSettings("service-default.xml");
		}
		return serviceSettings ;
	}
}
