/*
 * Checks three things about the trace-mode request wrapper. It answers "true" for its header when
 * the request has none, it passes other headers through, and it reads the live request, so a
 * header added after wrapping takes over.
 */
package com.tallera.extend.cat.tracemode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** With cat-client present, the trace mode header is on unless the request says otherwise. */
public class CatTraceModeHttpServletRequestTest {

	@Test
	public void traceModeHeaderDefaultsToTrue() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("A", "a");
		CatTraceModeHttpServletRequest wrapped = new CatTraceModeHttpServletRequest(request);
		assertEquals("true", wrapped.getHeader("X-CAT-TRACE-MODE"));
		assertEquals("a", wrapped.getHeader("A"));
		request.addHeader("X-CAT-TRACE-MODE", "false");
		assertEquals("false", wrapped.getHeader("X-CAT-TRACE-MODE"));
	}
}
