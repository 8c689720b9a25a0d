/*
 * Executes a whole service, or a single action within its service, writing into the shared
 * ServiceContext and reporting failure through the unchecked ExecuteException.
 */
package com.tallera.qd.core.invoke;

import com.tallera.qd.core.factory.ActionDefinition;
import com.tallera.qd.core.factory.ServiceDefinition;

/**
 * 服务执行器
 */
public interface EntityVisitor {

	/**
	 * 执行上下文中 serviceId 对应的服务, 结果写入上下文
	 */
	void serviceExecute(ServiceContext sc) throws ExecuteException;

	void actionExecute(ActionDefinition aEntity, ServiceDefinition parentSD, ServiceContext sc) throws ExecuteException;
}
