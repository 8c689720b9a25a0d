/*
 * A pair of callbacks around a single action. Each receives the action, the service that owns it,
 * and the shared context.
 */
package com.tallera.qd.core.factory;

import com.tallera.qd.core.invoke.ServiceContext;

/**
 * action 处理类: 在action的condition判断之前、执行之后被调用
 */
public interface ActionHandler {

	boolean preHandle(ActionDefinition currentActionDefinition, ServiceDefinition parentSD, ServiceContext context);

	void afterHandle(ActionDefinition currentActionDefinition, ServiceDefinition parentSD, ServiceContext context);
}
