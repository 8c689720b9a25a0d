package com.tallera.extend.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallera.extend.cat.log4j2.Log4j2Appender;

import org.apache.logging.log4j.core.LoggerContext;
import org.junit.Test;

/**
 * With cat-client on the classpath: the CatAppender builds the Cat-backed appender. Only
 * built, not fed an error with a throwable: that would start a Cat client, which reaches for its
 * servers.
 */
public class CatPresentTest {

	@Test
	public void catAppenderBuildsCatBackedAppender() throws Exception {
		assertTrue(CatUtil.isCatPresent());
		LoggerContext logs = new LoggerContext("cat", null, getClass().getResource("/web/cat-log4j2.xml").toURI());
		logs.start();
		try {
			assertEquals(Log4j2Appender.class, logs.getConfiguration().getAppender("cat").getClass());
		} finally {
			logs.stop();
		}
	}
}
