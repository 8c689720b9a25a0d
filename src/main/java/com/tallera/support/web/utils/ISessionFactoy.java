/*
 * Chooses between Shiro and servlet-container session factories. The choice is made once, when
 * Builder is first loaded.
 */
package com.tallera.support.web.utils;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.util.ClassLoaderUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Field;

import javax.servlet.http.HttpServletRequest;

interface ISessionFactoy {
	public ISession create(HttpServletRequest request);
	public ISession createSessionWillCreateIfAbsence(HttpServletRequest request) ;
	
	final class Builder{
		/**
		 * Set only by the static block below and never changed afterwards.
		 */
		private static boolean isShiroEnvironment;
		
		// shiro is used only if it is on the classpath and a security manager has been set
		static {
			String shiroCoreClass = "org.apache.shiro.SecurityUtils";
			boolean hasShiroClassInClasspath = ClassLoaderUtil.isPresent(shiroCoreClass);
			if (hasShiroClassInClasspath) {
				Field securityManagerField;
				try {
					// Reads the static securityManager field on SecurityUtils through reflection;
					// get(null) works because the field is static.
					securityManagerField = ReflectUtil.getField(ClassUtil.loadClass(shiroCoreClass), "securityManager");
					securityManagerField.setAccessible(true);
					if(null != securityManagerField.get(null)) {
						isShiroEnvironment = true;
					}else {
						isShiroEnvironment = false;
					}
					
				} catch (IllegalArgumentException | IllegalAccessException | SecurityException e) {
					// A reflection failure becomes a runtime exception thrown from class
					// initialisation, so Builder cannot be used afterwards.
					throw ExceptionUtil.wrapRuntime(e);
				}
				
			} else {
				isShiroEnvironment = false;
			}
		}
		
		/**
		 * Returns the Shiro factory only when a security manager was already set at class load.
		 */
		public static ISessionFactoy getInstance() {
			if(isShiroEnvironment) {
				return ISessionFactoy4Shiro.INSTANCE;
			}else {
				return ISessionFactoy4Container.INSTANCE;
			}
		}
		
		/**
		 * force to get servlet container session implementation,not shiro implementation
		 */
		public static ISessionFactoy getContainerImpl(){
			return ISessionFactoy4Container.INSTANCE;
		}
	}
}
