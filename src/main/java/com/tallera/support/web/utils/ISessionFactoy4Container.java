/*
 * Builds ISession adapters from the request's servlet container session.
 */
package com.tallera.support.web.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

final class ISessionFactoy4Container implements ISessionFactoy {
	static final ISessionFactoy INSTANCE = new ISessionFactoy4Container();

	@Override
	public ISession create(HttpServletRequest request) {
		// Passing false returns null rather than creating a session, and null is passed through to
		// the caller.
		HttpSession session = request.getSession(false);
		if (null == session)
			return null;
		return new HttpServletSession(session);
	}

	@Override
	public ISession createSessionWillCreateIfAbsence(HttpServletRequest request) {
		// Passing true makes the container create a session if none exists.
		return new HttpServletSession(request.getSession(true));
	}

}
