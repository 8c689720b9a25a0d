/*
 * Exercises SessionUtil over the servlet container's session of a mock request, and RequestUser's
 * storage of the logged-in user in that session and in the SLF4J MDC.
 */
package com.tallera.support.web.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tallera.web.entity.RequestUser;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.slf4j.MDC;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Container sessions (no Shiro security manager set in this JVM) and RequestUser.
 */
public class SessionUtilTest {

	@Test
	public void containerSessionAndRequestUser() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// A fresh request has no session, and getSession does not create one.
		assertNull(SessionUtil.getSession(request));
		// Creates the container session, so its id matches request.getSession(false).
		ISession session = SessionUtil.getSessionWillCreateIfAbsence(request).setAttr("a", 1);
		assertEquals(request.getSession(false).getId(), session.getId());

		Map<String, Object> user = new HashMap<>();
		user.put("USER_ID", "u1");
		user.put("USER_NAME", "Tom");
		HttpSession httpSession = request.getSession(false);
		RequestUser.insertUserInfoToSession(httpSession, user);
		RequestUser found = RequestUser.extractUserInfo(httpSession);
		assertEquals("Tom", found.getUserName());
		assertEquals(found, SessionUtil.getSession(request).getAttr(RequestUser.SESSION_KEY));
		// Two attributes: "a" set above and the RequestUser under SESSION_KEY.
		assertEquals(2, session.getAttrNames().length);

		// setUser puts the user name into the MDC; clearAllUserInfo removes it and leaves no user
		// for getUserIfLogin.
		RequestUser.setUser(found);
		assertEquals("Tom", MDC.get(RequestUser.KEY_USER));
		RequestUser.clearAllUserInfo();
		assertNull(MDC.get(RequestUser.KEY_USER));
		assertNull(RequestUser.getUserIfLogin());

		// After invalidation, getSession finds no session again.
		SessionUtil.getSessionFromContainer(request).invalidate();
		assertNull(SessionUtil.getSession(request));
	}
}
