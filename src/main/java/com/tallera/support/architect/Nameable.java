/*
 * Contract for objects that expose a String name through getName.
 */
package com.tallera.support.architect;

/**
 * 具有String类型名称的属性
 **/
public interface Nameable {

	String getName();
}
