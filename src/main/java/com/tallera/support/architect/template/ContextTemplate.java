/*
 * Map of String keys that forwards every operation to a private HashMap created at construction.
 * Instances come only from of(). The read methods answer empty or false when the backing map is
 * null, and put and putAll recreate it. An extra get overload returns a default value in place of
 * null.
 */
package com.tallera.support.architect.template;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 上下文容器, 实现Map
 * </p>
 */
final class ContextTemplate implements Map<String, Object> {
	/**
	 * The backing map starts with an initial capacity of 20.
	 */
	private Map<String, Object> current = new HashMap<>(20);

	private ContextTemplate() {
	}

	public static ContextTemplate of() {
		return new ContextTemplate();
	}

	/**
	 * The default is also returned when a key maps to null. After put("a", null), get("a", 5)
	 * returns 5.
	 */
	public Object get(String key, Object defaultValue) {
		Object value = get(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public void clear() {
		if (current != null) {
			current.clear();
		}
	}
	@Override
	public boolean containsKey(Object key) {
		return current == null ? false : current.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return current == null ? false : current.containsValue(value);
	}

	@Override
	public Set<java.util.Map.Entry<String, Object>> entrySet() {
		// The set returned is the backing map's live view, so changes made through it change the
		// context.
		return current == null ? Collections.emptySet() : current.entrySet();
	}

	@Override
	public Object get(Object key) {
		return current == null ? null : current.get(key);
	}

	@Override
	public boolean isEmpty() {
		return current == null ? true : current.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		return current == null ? Collections.emptySet() : current.keySet();
	}

	@Override
	public Object put(String key, Object value) {
		if (current == null) {
			current = new HashMap<>();
		}
		return current.put(key, value);
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> m) {
		if (current == null) {
			current = new HashMap<>();
		}
		current.putAll(m);
	}

	@Override
	public Object remove(Object key) {
		return current == null ? null : current.remove(key);
	}

	@Override
	public int size() {
		return current == null ? 0 : current.size();
	}

	@Override
	public Collection<Object> values() {
		return current == null ? Collections.emptySet() : current.values();
	}

}
