/*
 * Base JDK proxy handler that answers equals, hashCode and toString from the proxy's own identity.
 * Every other method, including interface methods of the same name with other parameters, goes to
 * handleInvocation.
 */
package com.tallera.extend.webservice.proxy.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * equals / hashCode / toString 由本类按代理对象自身作答, 其它调用交给 handleInvocation.
 */
public abstract class AbstractInvocationHandler implements InvocationHandler {

	@Override
	public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		int argCount = null == args ? 0 : args.length;
		// The Object parameter check sends an interface's own equals(SomeType) overload to
		// handleInvocation instead.
		if ("equals".equals(name) && argCount == 1 && method.getParameterTypes()[0] == Object.class) {
			// Two proxies are equal only when they are the very same object.
			return proxy == args[0];
		}
		if ("hashCode".equals(name) && argCount == 0) {
			return System.identityHashCode(proxy);
		}
		if ("toString".equals(name) && argCount == 0) {
			// The result is the proxy class name, "@", and the identity hash in hexadecimal.
			return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
		}
		return handleInvocation(proxy, method, args);
	}

	protected abstract Object handleInvocation(Object proxy, Method method, Object[] args) throws Throwable;
}
