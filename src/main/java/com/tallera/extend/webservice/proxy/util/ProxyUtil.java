/*
 * Creates a typed JDK dynamic proxy for a single interface, using that interface's class loader so
 * the proxy class can see it.
 */
package com.tallera.extend.webservice.proxy.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class ProxyUtil {

	/**
	 * 为接口 interfaceType 生成 JDK 动态代理, 调用都交给 handler
	 */
	public static <T> T newProxy(Class<T> interfaceType, InvocationHandler handler) {
		Object proxy = Proxy.newProxyInstance(interfaceType.getClassLoader(), new Class<?>[] { interfaceType }, handler);
		// cast returns a T without an unchecked warning.
		return interfaceType.cast(proxy);
	}
}
