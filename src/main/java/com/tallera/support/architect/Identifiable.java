package com.tallera.support.architect;

/**
 * 唯一性验证
 */
interface Identifiable {
	
	/**
	 * 获取唯一的标识
	 */
	String getIdentity();
}
