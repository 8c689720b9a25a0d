package com.tallera.support.json;

import java.util.List;
import java.util.Map;

/**
 * JSON 解析与生成
 */
public interface IJson {

	<T> T parse(String jsonStr, Class<T> clazz);

	/**
	 * 生成JSON字符串, 去掉值为null的键
	 */
	String stringify(Object obj);

	/**
	 * 生成JSON字符串, 保留值为null的键
	 */
	String stringifyKeepNull(Object obj);

	/**
	 * 按内容解析: 对象为Map, 数组为List, 其他为对应的简单值
	 */
	Object tryParse(String jsonStr);

	<T> List<T> parseList(String jsonStr, Class<T> clazz);

	Map<String, Object> parseMap(String jsonStr);
}
