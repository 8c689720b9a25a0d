/*
 * Shares one embedded Tomcat across all tests, with two contexts built in start(). In /app, the
 * filters come from the Spring initializer reading the kanq.* context parameters, plus the
 * ExpiresFilter injected through TomcatUtil. In /old, XssFilter is declared directly. Each test
 * sends real HTTP requests through LocalTomcat.call to the echo servlet. That servlet prints q
 * twice, once through getParameter and once from getParameterMap, so both ways of reading a
 * parameter are checked in one body.
 */
package com.tallera.extend.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallera.extend.security.xss.XssFilter;
import com.tallera.extend.tomcat.TomcatUtil;

import java.net.URLEncoder;
import java.util.Collections;

import org.apache.catalina.Context;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.SpringServletContainerInitializer;

/**
 * In Tomcat 7: "/app" is set up by context params only (Spring's initializer finds
 * KanqBasicFilterInjectWebApplicationInitializer) and injects the ExpiresFilter at start;
 * "/old" declares the older XssFilter as web.xml would.
 */
public class KanqBasicFilterInjectTomcatTest {
	static LocalTomcat server;

	@BeforeClass
	public static void start() throws Exception {
		server = new LocalTomcat();
		// TRACE reaches the filters only when the connector lets it through
		server.tomcat.getConnector().setAllowTrace(true);

		Context app = server.context("/app");
		app.addServletContainerInitializer(new SpringServletContainerInitializer(),
				Collections.<Class<?>>singleton(KanqBasicFilterInjectWebApplicationInitializer.class));
		app.addServletContainerInitializer((c, sc) -> TomcatUtil.injectExpiresFilter(sc,
				Collections.singletonMap("ExpiresByType text", "access plus 2 minutes")), null);
		app.addParameter("kanq.security.xss.enable", "TRUE");
		app.addParameter("kanq.security.xss.excludedPages", "/raw");
		app.addParameter("kanq.security.xss.allow", "<p>");
		app.addParameter("kanq.security.xss.deny", "script");
		app.addParameter("kanq.security.lowrisk.enable", "true");
		app.addParameter("kanq.authorize.enable", "true");
		app.addParameter("kanq.authorize.licenceKey", "12345");
		app.addParameter("kanq.authorize.authenticateCheckType", "special");
		app.addParameter("kanq.authorize.authenticateConstructorParams", ".do");
		app.addParameter("kanq.authorize.urlPatterns", "/secure/*");

		LocalTomcat.filter(server.context("/old"), "xss", XssFilter.class, "excludedPages", "/old/raw", "deny", "script;eval");

		server.tomcat.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * URL-encodes the value as the q query parameter, so characters such as < and ' reach the
	 * server intact.
	 */
	static String q(String value) throws Exception {
		return "?q=" + URLEncoder.encode(value, "UTF-8");
	}

	@Test
	public void xssFilterCleansParametersExceptOnExcludedPagesAndAllowedValues() throws Exception {
		String attack = "<SCRIPT>alert('x')</script>";
		// The deny word script is removed whatever its case, and the angle brackets and quotes are
		// escaped, leaving &lt;&gt;alert(&#39;x&#39;)&lt;/&gt; for both readings of q.
		assertEquals("&lt;&gt;alert(&#39;x&#39;)&lt;/&gt;|&lt;&gt;alert(&#39;x&#39;)&lt;/&gt;", server.call("GET", "/app/echo" + q(attack)).body);
		assertEquals(attack + "|" + attack, server.call("GET", "/app/raw" + q(attack)).body);
		// A value made only of the allowed <p> tag and double quotes passes through unchanged.
		assertEquals("<p>\"x\"</p>|<p>\"x\"</p>", server.call("GET", "/app/echo" + q("<p>\"x\"</p>")).body);
	}

	@Test
	public void lowRiskFilterAddsHeadersAndRefusesTrace() throws Exception {
		LocalTomcat.Reply get = server.call("GET", "/app/echo?q=1");
		assertEquals("SAMEORIGIN", get.header("X-Frame-Options"));
		assertEquals("nosniff", get.header("X-Content-Type-Options"));
		assertEquals("1; mode=block", get.header("X-XSS-Protection"));
		assertEquals(405, server.call("TRACE", "/app/echo").status);
		assertEquals(405, server.call("OPTIONS", "/app/echo").status);
	}

	@Test
	public void authorizeFilterRefusesWithPageOrJson() throws Exception {
		LocalTomcat.Reply page = server.call("GET", "/app/secure/list.do");
		assertEquals(200, page.status);
		assertTrue(page.body, page.body.contains("<TITLE>授权无效</TITLE>"));
		// not a checked suffix: the last (refused) result is reused
		assertTrue(server.call("GET", "/app/secure/list").body.contains("授权无效"));
		LocalTomcat.Reply ajax = server.call("GET", "/app/secure/list.do", "X-Requested-With", "XMLHttpRequest");
		assertTrue(ajax.header("Content-Type").startsWith("application/json"));
		assertTrue(ajax.body, ajax.body.contains("\"code\":401") && ajax.body.contains("\"msg\":\"授权无效\""));
		// outside the urlPatterns the licence is not asked
		assertEquals("ok|ok", server.call("GET", "/app/open" + q("ok")).body);
	}

	@Test
	public void expiresFilterTakesCallerParameters() throws Exception {
		LocalTomcat.Reply get = server.call("GET", "/app/echo?q=1");
		// the filter counts the seconds left at the time it answers, so a second may have passed
		assertTrue(get.header("Cache-Control"), get.header("Cache-Control").matches("max-age=1(19|20)"));
		assertTrue(get.con.getHeaderFieldDate("Expires", 0) > System.currentTimeMillis() + 60000);
	}

	@Test
	public void olderXssFilterDeclaredInContext() throws Exception {
		// The deny list script;eval removes both words, in mixed case as <Script> shows, leaving
		// &lt;&gt;(1).
		assertEquals("&lt;&gt;(1)|&lt;&gt;(1)", server.call("GET", "/old/echo" + q("<Script>eval(1)")).body);
		// /old/raw matches the excludedPages value, so <b> is echoed untouched.
		assertEquals("<b>|<b>", server.call("GET", "/old/raw" + q("<b>")).body);
	}
}
