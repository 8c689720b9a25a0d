/*
 * Static helpers that return either the raw servlet HttpSession or the raw Shiro Session, and read
 * attributes from them.
 */
package com.tallera.web.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;

public class SessionUtil {
	
	/**
	 * get session stuff from request object which meanning will not create new session
	 * , if no a session exists before that 
	 */
	public static HttpSession getSession(HttpServletRequest request) {
		// Passing false returns null when no session exists, rather than creating one.
		return request.getSession(false);
	}
	
	public static HttpSession getSessionWillCreateIfAbsence(HttpServletRequest request) {
		return request.getSession(true);
	}
	
	/**
	 * Unchecked cast; a wrong T fails only where the caller uses the value.
	 */
	public static <T> T getAttributeDirectly(HttpSession session,String key) {
		return (T)session.getAttribute(key);
	}
	
	/**
	 * 获取shiro框架session对象
	 */
	public static Session getShiroSession() {
		Subject currentUser = SecurityUtils.getSubject();
		if (null == currentUser)
			return null;
		// Passing false returns null when the subject has no session yet.
		return  currentUser.getSession(false);
	}
	
	public static Session getShiroSessionWillCreateIfAbsence() {
		Subject currentUser = SecurityUtils.getSubject();
		// Unlike getShiroSession, this does not check for a null subject.
		return currentUser.getSession(true);
	}
	
	/**
	 * Unchecked cast, the same as the HttpSession overload.
	 */
	public static <T> T getAttributeDirectly(Session session,String key) {
		return (T)session.getAttribute(key);
	}
}
