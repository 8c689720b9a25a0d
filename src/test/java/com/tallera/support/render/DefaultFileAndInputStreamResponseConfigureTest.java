/*
 * Builds a request with a given User-Agent, lets DefaultFileAndInputStreamResponseConfigure fill a
 * mock response for a non-ASCII file name, and checks the Accept-Ranges, Content-disposition and
 * content type it sets.
 */
package com.tallera.support.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Download headers; the file name is encoded for the browser named in User-Agent.
 */
public class DefaultFileAndInputStreamResponseConfigureTest {

	/**
	 * Runs the configure step for the fixed name "报告 1.pdf"; inline picks "inline" over
	 * "attachment" in the disposition.
	 */
	static MockHttpServletResponse config(String userAgent, String contentType, boolean inline) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("User-Agent", userAgent);
		MockHttpServletResponse response = new MockHttpServletResponse();
		DefaultFileAndInputStreamResponseConfigure.of("报告 1.pdf", contentType, inline).config(request, response);
		return response;
	}

	@Test
	public void attachmentOrInlineWithEncodedName() {
		MockHttpServletResponse chrome = config("Mozilla/5.0 Chrome/120.0", "application/pdf", false);
		assertEquals("bytes", chrome.getHeader("Accept-Ranges"));
		// The name is UTF-8 percent-encoded, with the space as %20 rather than "+", in the
		// extended filename* form.
		assertEquals("attachment; filename*=UTF-8''%E6%8A%A5%E5%91%8A%201.pdf", chrome.getHeader("Content-disposition"));
		assertEquals("application/pdf", chrome.getContentType());

		// For this User-Agent the encoded name goes into a plain quoted filename instead, and a
		// null content type falls back to application/octet-stream.
		MockHttpServletResponse ie = config("Mozilla/5.0 (Windows NT 10.0; Trident/7.0; rv:11.0)", null, true);
		assertEquals("inline; filename=\"%E6%8A%A5%E5%91%8A%201.pdf\"", ie.getHeader("Content-disposition"));
		assertEquals("application/octet-stream", ie.getContentType());
	}
}
