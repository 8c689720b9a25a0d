/*
 * Starts one Tomcat context /s2 whose only filter is Struts2's, configured from struts-default.xml
 * and web/struts-web.xml, and calls fail.action, which always throws. An Ajax call, marked by
 * X-Requested-With, must get status 200 with a JSON body holding code 500 and the exception's
 * text. A plain call must reach the error result, answered with status 500 and a Reason header.
 */
package com.tallera.extend.struts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallera.extend.servlet.LocalTomcat;

import org.apache.struts2.dispatcher.filter.StrutsPrepareAndExecuteFilter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The interceptor heads the stack of a Struts2 app in Tomcat 7; the action throws.
 */
public class DefaultStrutsExceptionInterceptorTest {
	static LocalTomcat server;

	/**
	 * Struts2 calls execute by default, and it throws IllegalStateException("boom") every time.
	 */
	public static class FailAction {
		public String execute() {
			throw new IllegalStateException("boom");
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		server = new LocalTomcat();
		LocalTomcat.filter(server.context("/s2"), "struts2", StrutsPrepareAndExecuteFilter.class, "config", "struts-default.xml,web/struts-web.xml");
		server.tomcat.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void ajaxGetsJsonOtherwiseErrorResult() throws Exception {
		LocalTomcat.Reply ajax = server.call("GET", "/s2/fail.action", "X-Requested-With", "XMLHttpRequest");
		assertEquals(200, ajax.status);
		assertTrue(ajax.header("Content-Type").startsWith("application/json"));
		assertTrue(ajax.body, ajax.body.contains("\"code\":500") && ajax.body.contains("java.lang.IllegalStateException: boom"));

		LocalTomcat.Reply page = server.call("GET", "/s2/fail.action");
		assertEquals(500, page.status);
		// the ExceptionHolder pushed on the value stack is what the error page reads
		assertEquals("error boom", page.header("Reason"));
	}
}
