/*
 * Checks the Shiro path of the session helpers: web.utils.SessionUtil creates and reads the
 * current subject's Shiro session, RequestUser stores a user in it, and support's SessionUtil
 * wraps that same session as an ISession. The security manager is set before the class's tests and
 * removed, together with the thread's bound subject, after them.
 */
package com.tallera.web.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.tallera.support.web.utils.ISession;
import com.tallera.web.entity.RequestUser;

import java.util.Collections;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.session.InvalidSessionException;
import org.apache.shiro.session.Session;
import org.apache.shiro.util.ThreadContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * With Shiro: a security manager is set before the session helpers load (this JVM runs this
 * class only), so support's SessionUtil takes Shiro's session of the current subject.
 */
public class SessionUtilShiroTest {

	@BeforeClass
	public static void shiro() {
		// A default manager with its default session handling, so a subject and its session can be
		// made without a web environment.
		SecurityUtils.setSecurityManager(new DefaultSecurityManager());
	}

	@AfterClass
	public static void clear() {
		// Unbinds the subject from the test thread before dropping the manager.
		ThreadContext.remove();
		SecurityUtils.setSecurityManager(null);
	}

	@Test
	public void shiroSessionAndRequestUser() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// No session exists yet, and neither lookup creates one.
		assertNull(SessionUtil.getShiroSession());
		assertNull(com.tallera.support.web.utils.SessionUtil.getSession(request));
		Session session = SessionUtil.getShiroSessionWillCreateIfAbsence();
		RequestUser.insertUserInfoToSession(session, Collections.<String, Object>singletonMap("USER_NAME", "Tom"));
		assertEquals("Tom", RequestUser.extractUserInfo(session).getUserName());

		ISession wrapped = com.tallera.support.web.utils.SessionUtil.getSession(request);
		// The wrapper reports the Shiro session id as a string and reads the same attributes.
		assertEquals(session.getId().toString(), wrapped.getId());
		assertEquals("Tom", wrapped.<RequestUser>getAttr(RequestUser.SESSION_KEY).getUserName());
		// the container session is still at hand, apart from Shiro's
		assertNull(com.tallera.support.web.utils.SessionUtil.getSessionFromContainer(request));

		// Invalidating through the wrapper stops the Shiro session, so a direct read from it must
		// then throw InvalidSessionException.
		wrapped.invalidate();
		Thread.sleep(20);
		try {
			SessionUtil.getAttributeDirectly(session, RequestUser.SESSION_KEY);
			fail("expired");
		} catch (InvalidSessionException expected) {
		}
	}
}
