package com.tallera.support.architect.template;

/**
 * 管理生命周期的组件
 **/
public interface KanqLifeCycle {

	
	/**
	 * 管理所有组件已完成初始化
	 */
	void initialized();
}
