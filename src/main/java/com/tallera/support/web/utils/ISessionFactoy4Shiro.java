/*
 * Builds ISession adapters from the current Shiro subject's session and returns null where there
 * is no subject or no session.
 */
package com.tallera.support.web.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;

final class ISessionFactoy4Shiro implements ISessionFactoy {
	static final ISessionFactoy INSTANCE = new ISessionFactoy4Shiro();

	@Override
	public ISession create(HttpServletRequest request) {
		// The request argument is not read; the subject comes from SecurityUtils for the current
		// thread.
		Subject currentUser = SecurityUtils.getSubject();
		if (null == currentUser)
			return null;
		// Passing false returns null instead of starting a session.
		Session session = currentUser.getSession(false);
		if (null == session)
			return null;
		return new ShiroSession(session);
	}

	@Override
	public ISession createSessionWillCreateIfAbsence(HttpServletRequest request) {
		Subject currentUser = SecurityUtils.getSubject();
		if (null == currentUser)
			return null;
		// Passing true starts a session if the subject has none.
		return new ShiroSession(currentUser.getSession(true));
	}

}
