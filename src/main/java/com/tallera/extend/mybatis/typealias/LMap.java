/*
 * HashMap alias for MyBatis results that lowercases every key passed to put, using the English
 * locale so the result does not depend on the default locale.
 */
package com.tallera.extend.mybatis.typealias;

import java.util.HashMap;
import java.util.Locale;

import org.apache.ibatis.type.Alias;

/**
 * 统一小写Key的Map<br>
 * 本类用于MyBatis查询结果的分装
 */
@Alias("LMap")
public class LMap extends HashMap {

	private static final long serialVersionUID = 6252595883420604158L;

	@Override
	public Object put(Object key, Object value) {
		if (null != key)
			key = key.toString().toLowerCase(Locale.ENGLISH);
		return super.put(key, value);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
