/*
 * Checks the fallback path when Cat classes cannot be loaded. Before the test runs, a context
 * class loader that refuses the Cat package is installed. It stays only long enough for CatUtil to
 * load and report Cat absent, and then the original loader is restored. The test then runs the
 * filter decorator through a mock chain and builds a log4j2 configuration whose cat appender must
 * be the no-op implementation.
 */
package com.tallera.extend.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.tallera.extend.cat.log4j2.NullLog4j2Appender;
import com.tallera.extend.cat.servlet.CatFilterDecorate;

import org.apache.logging.log4j.core.LoggerContext;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Without Cat: cat-client is hidden from the context class loader, by which CatUtil looks
 * for it, before CatUtil is loaded (this JVM runs this class only).
 */
public class CatAbsentTest {

	@BeforeClass
	public static void hideCat() {
		Thread thread = Thread.currentThread();
		ClassLoader original = thread.getContextClassLoader();
		// Any class under the Cat package throws ClassNotFoundException. All other classes load
		// normally through the original loader.
		thread.setContextClassLoader(new ClassLoader(original) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (name.startsWith("com.dianping.cat.")) {
					throw new ClassNotFoundException(name);
				}
				return super.loadClass(name, resolve);
			}
		});
		try {
			// This first call loads CatUtil while the refusing loader is active. The test below
			// relies on that absent result staying in effect after the original loader is
			// restored.
			assertFalse(CatUtil.isCatPresent());
		} finally {
			thread.setContextClassLoader(original);
		}
	}

	@Test
	public void decoratorsFallBackToNullImplementations() throws Exception {
		CatFilterDecorate filter = new CatFilterDecorate();
		filter.init(new MockFilterConfig());
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		// The filter must pass the very same request object down the chain, without wrapping it.
		assertSame(request, chain.getRequest());
		filter.destroy();

		LoggerContext logs = new LoggerContext("cat", null, getClass().getResource("/web/cat-log4j2.xml").toURI());
		logs.start();
		try {
			assertEquals(NullLog4j2Appender.class, logs.getConfiguration().getAppender("cat").getClass());
			// Logging an error together with a throwable drives the appender, which must finish
			// without throwing.
			logs.getLogger("x").error("dropped", new IllegalStateException());
		} finally {
			logs.stop();
		}
	}
}
