/*
 * Unwraps MyBatis plugin layers to reach the innermost target object, and returns that object or
 * its MetaObject.
 */
package com.tallera.support.util;

import java.lang.reflect.Proxy;

import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;

public class MybatisPluginUtils {

	/**
	 * 获取原始对象， 多重套用以外的
	 * 
	 * @param objBePlugined
	 *            被插件代理的对象
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getOriginalObject(Object objBePlugined) {
		MetaObject mo = getOriginalMetaObject(objBePlugined);
		
		return (T)mo.getOriginalObject();
	}

	public static MetaObject getOriginalMetaObject(Object objBePlugined) {
		MetaObject mo = SystemMetaObject.forObject(objBePlugined);
		// 多重套用的插件
		while (Proxy.isProxyClass(mo.getOriginalObject().getClass())) {
			Object handler = Proxy.getInvocationHandler(mo.getOriginalObject());
			mo = SystemMetaObject.forObject(handler);
			// 插件的target可能又是一层插件的代理
			if (mo.hasGetter("target")) {
				mo = SystemMetaObject.forObject(mo.getValue("target"));
			}
		}
		
		// 单一插件
		while (mo.hasGetter("target")) {
			Object target = mo.getValue("target");
			mo = SystemMetaObject.forObject(target);
		}

		return mo;
	}
}
