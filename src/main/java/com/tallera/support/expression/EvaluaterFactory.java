/*
 * Hands out one shared Evaluater that reads dotted property paths through MyBatis's MetaObject.
 */
package com.tallera.support.expression;

import org.apache.ibatis.reflection.SystemMetaObject;

/**
 * 表达式求值器工厂
 */
public final class EvaluaterFactory {

	/**
	 * 交给MyBatis的MetaObject: 按 "." 逐级读取属性, 没有getter的字段(包括非public字段)也能读到
	 */
	private static final Evaluater DEFAULT_IMPL = new Evaluater() {
		@Override
		public Object getValue(String expr, Object root) {
			// A new MetaObject wraps root on every call. "delegate.mappedStatement" reads delegate
			// first, then its mappedStatement.
			return SystemMetaObject.forObject(root).getValue(expr);
		}
	};

	private EvaluaterFactory() {
	}

	public static Evaluater getDefaultImpl() {
		return DEFAULT_IMPL;
	}
}
