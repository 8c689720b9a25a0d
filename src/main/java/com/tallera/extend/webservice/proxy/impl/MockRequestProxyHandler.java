/*
 * Answers every proxied method call with an empty string after one debug log line, without reading
 * annotations or contacting any web service.
 */
package com.tallera.extend.webservice.proxy.impl;

import com.tallera.extend.webservice.proxy.util.AbstractInvocationHandler;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MockRequestProxyHandler extends AbstractInvocationHandler {

	private static final Logger LOG=LoggerFactory.getLogger(RequestProxyHandler.class);
	
	@Override
	protected Object handleInvocation(Object proxy, Method method, Object[] args) throws Throwable {
		LOG.debug("###[WebService Invoker] Mock Call");
		return "";
	}

}
