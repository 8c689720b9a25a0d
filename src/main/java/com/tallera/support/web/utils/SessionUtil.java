package com.tallera.support.web.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * The Builder's load-time check picks Shiro or container sessions. The FromContainer variants
 * always use the servlet session.
 */
public class SessionUtil {
	
	/**
	 * get session stuff from request object which meanning will not create new session
	 * , if no a session exists before that 
	 */
	public static ISession getSession(HttpServletRequest request) {
		// Returns null when no session exists yet.
		return ISessionFactoy.Builder.getInstance().create(request);
	}
	
	public static ISession getSessionWillCreateIfAbsence(HttpServletRequest request) {
		return ISessionFactoy.Builder.getInstance().createSessionWillCreateIfAbsence(request);
	}
	
	public static ISession getSessionFromContainer(HttpServletRequest request) {
		return ISessionFactoy.Builder.getContainerImpl().create(request);
	}
	
	public static ISession getSessionWillCreateIfAbsenceFromContainer(HttpServletRequest request) {
		return ISessionFactoy.Builder.getContainerImpl().createSessionWillCreateIfAbsence(request);
	}
}
