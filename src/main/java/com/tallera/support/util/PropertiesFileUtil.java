/*
 * Lazily loads one properties file from the classpath through MyBatis Resources and answers key
 * lookups by prefix. The instance is cached in a static field under the class lock, so concurrent
 * first calls read the file only once.
 */
package com.tallera.support.util;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.exceptions.ExceptionUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.io.Resources;

/**
 * 读取classpath根下的配置文件 kanq.properties (首次调用 getInstance 时读取一次, 文件不存在时抛出异常)
 */
public final class PropertiesFileUtil {

	public static final String FILE_NAME = "kanq.properties";

	private static PropertiesFileUtil instance;

	private final Properties prop;

	private PropertiesFileUtil(Properties prop) {
		this.prop = prop;
	}

	public static synchronized PropertiesFileUtil getInstance() {
		if (null == instance) {
			try {
				// Only a successful load is cached. After an IOException, instance stays null and
				// the next call tries again.
				instance = new PropertiesFileUtil(Resources.getResourceAsProperties(FILE_NAME));
			} catch (IOException e) {
				throw ExceptionUtil.wrapRuntime(e);
			}
		}
		return instance;
	}

	/**
	 * 获取以指定字符串开头的key及其value
	 * @param startWidth key的前缀
	 */
	public Map<String, Object> matchKeys(String startWidth) {
		Map<String, Object> propertyMap = new HashMap<>();
		for (Map.Entry<Object, Object> entry : prop.entrySet()) {
			// Keys are converted to text before matching, so a non-string key put into the
			// Properties is compared by its string form.
			String key = Convert.toStr(entry.getKey());
			// An empty prefix matches every key. Values are copied into the result as stored.
			if (key.startsWith(startWidth)) {
				propertyMap.put(key, entry.getValue());
			}
		}
		return propertyMap;
	}
}
