/*
 * Builds rules through IKanqAuthenticater.Builder.getInstance from a type name and a parameter,
 * then feeds them mock GET requests and records needAuthenticate. The tests cover the period
 * rule's counting and its cap, the special rule's suffix list, the all rule and an unknown type.
 */
package com.tallera.extend.servlet.authorize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The rules that decide which requests KqAuthorizeFilter checks against the licence.
 */
public class KanqAuthenticaterTest {

	static MockHttpServletRequest request(String uri) {
		return new MockHttpServletRequest("GET", uri);
	}

	@Test
	public void periodChecksFirstAndEveryNth() {
		IKanqAuthenticater rule = IKanqAuthenticater.Builder.getInstance("period", "3");
		boolean[] checked = new boolean[7];
		for (int i = 0; i < checked.length; i++) {
			checked[i] = rule.needAuthenticate(request("/a"), null);
		}
		// With interval 3, the calls that check are 1, 4 and 7 of seven.
		assertArrayEquals(new boolean[] { true, false, false, true, false, false, true }, checked);

		// an interval above 10000 keeps 10000
		IKanqAuthenticater capped = IKanqAuthenticater.Builder.getInstance("period", 20000);
		int count = 0;
		for (int i = 0; i <= 10000; i++) {
			count += capped.needAuthenticate(request("/a"), null) ? 1 : 0;
		}
		// Over 10001 calls with the interval held at 10000, calls 1 and 10001 check, giving 2.
		assertEquals(2, count);
	}

	@Test
	public void specialChecksUrlSuffixesAndAllChecksEverything() {
		IKanqAuthenticater rule = IKanqAuthenticater.Builder.getInstance("special", "login.do;.action");
		assertTrue(rule.needAuthenticate(request("/app/login.do"), null));
		assertTrue(rule.needAuthenticate(request("/app/x.action"), null));
		assertFalse(rule.needAuthenticate(request("/app/list.do"), null));
		assertTrue(IKanqAuthenticater.Builder.getInstance("all", null).needAuthenticate(request("/x"), null));
		try {
			IKanqAuthenticater.Builder.getInstance("weekly", null);
			fail("unknown type");
		} catch (RuntimeException expected) {
		}
	}
}
