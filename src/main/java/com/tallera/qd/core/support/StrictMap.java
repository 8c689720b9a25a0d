/*
 * A HashMap for names that may carry a namespace. put also stores each dotted key's value under
 * its last segment. get rejects both missing keys and short names that two different values claim.
 * The ambiguity marker is kept in the map as an ordinary value: put writes it and get detects it.
 * The map's name only appears in error messages.
 */
package com.tallera.qd.core.support;

import java.util.HashMap;

/**
 * 同 MyBatis Configuration.StrictMap: 带命名空间的键同时以短名(最后一个 "." 之后的部分)存放, 短名重复时
 * 按短名取值报错; get 不存在的键抛出 IllegalArgumentException.
 * <p>
 * 不同之处: put 已存在的键时替换旧值而不报错, 热部署才能重新解析同一个文件.
 * </p>
 */
public class StrictMap<V> extends HashMap<String, V> {

	private static final long serialVersionUID = 1L;

	private final String name;

	public StrictMap(String name) {
		this.name = name;
	}

	@Override
	@SuppressWarnings("unchecked")
	public V put(String key, V value) {
		// A null key throws NullPointerException here. A key without a dot is stored only as
		// given, and it overwrites any short name of the same text.
		if (key.contains(".")) {
			String shortKey = key.substring(key.lastIndexOf('.') + 1);
			Object old = super.get(key);
			Object current = super.get(shortKey);
			// 短名还没有, 或者指向的就是被替换的旧值(或同一个值), 则短名跟着更新; 否则短名有歧义
			if (current == null || current == old || current == value) {
				super.put(shortKey, value);
			} else {
				// Example: put("x.foo", A) then put("y.foo", B) turns "foo" into a marker. A later
				// put("x.foo", A2) keeps it a marker, because "foo" no longer points at the old A.
				// Iterating the values can return these markers.
				super.put(shortKey, (V) new Ambiguity(shortKey));
			}
		}
		return super.put(key, value);
	}

	@Override
	public V get(Object key) {
		// A stored null looks the same as an absent key, so get on a key mapped to null also
		// throws. Callers must test presence with containsKey.
		V value = super.get(key);
		if (value == null) {
			throw new IllegalArgumentException(name + " does not contain value for " + key);
		}
		if (value instanceof Ambiguity) {
			throw new IllegalArgumentException(((Ambiguity) value).subject + " is ambiguous in " + name
					+ " (try using the full name including the namespace, or rename one of the entries)");
		}
		return value;
	}

	/**
	 * 短名重复时存放的标记
	 */
	protected static class Ambiguity {
		private final String subject;

		public Ambiguity(String subject) {
			this.subject = subject;
		}
	}
}
