/*
 * Holds one ApplicationContext in a static field so code outside Spring can look beans up by name.
 * init must run before any getBean call, and a later init replaces the context.
 */
package com.tallera.qd.use.util;

import org.springframework.context.ApplicationContext;

/**
 * 静态方式取得Spring容器中的bean; 容器刷新后由 AutoConfigQdFramework 调用 init
 */
public final class SpringBeanFactory {

	private static ApplicationContext applicationContext;

	private SpringBeanFactory() {
	}

	public static void init(ApplicationContext context) {
		applicationContext = context;
	}

	public static Object getBean(String name) {
		return applicationContext.getBean(name);
	}

	public static <T> T getBean(String name, Class<T> requiredType) {
		return applicationContext.getBean(name, requiredType);
	}
}
