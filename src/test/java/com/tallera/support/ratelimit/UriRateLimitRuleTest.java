package com.tallera.support.ratelimit;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The rule matches the URI without the context path against an Ant pattern; for now it
 * limits nothing, matched or not.
 */
public class UriRateLimitRuleTest {

	@Test
	public void matchedAndUnmatchedUrisPass() {
		UriRateLimitRule rule = new UriRateLimitRule("/api/**");
		for (String uri : new String[] { "/app/api/a/b", "/app/page" }) {
			MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
			request.setContextPath("/app");
			assertFalse(rule.limit(request, new MockHttpServletResponse()));
		}
	}
}
