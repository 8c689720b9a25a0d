package com.tallera.qd.core.factory;

/**
 * 服务工厂
 */
public interface ServiceFactory {

	/**
	 * @return 服务定义, 不存在时为null
	 */
	ServiceDefinition getService(String id);

	SConfiguration getConfig();
}
