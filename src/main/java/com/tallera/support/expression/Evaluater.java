package com.tallera.support.expression;

/**
 * 表达式求值器
 */
public interface Evaluater {

	/**
	 * 从root对象上读取表达式指定的值
	 * @param expr 属性路径, 如 "delegate.mappedStatement"
	 * @param root 根对象
	 */
	Object getValue(String expr, Object root);
}
