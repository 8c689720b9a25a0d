/*
 * Checks that LogThreadContext.get makes one request id per thread and keeps it in Log4j's
 * ThreadContext under KEY_HTTP_HEAD, and that restore clears it so that the next get makes a new
 * one.
 */
package com.tallera.support.log;

import static org.junit.Assert.*;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.ThreadContext;
import org.junit.Test;

public class LogThreadContextTest {

	@Test
	public void requestIdPerThreadUntilRestore() throws Exception {
		String id = LogThreadContext.get();
		assertNotNull(id);
		assertEquals(id, LogThreadContext.get());
		assertEquals(id, ThreadContext.get(LogThreadContext.KEY_HTTP_HEAD));

		java.util.concurrent.ExecutorService es = Executors.newSingleThreadExecutor();
		// A fresh pool thread has no id yet, so get gives it one of its own.
		String other = es.submit(LogThreadContext::get).get(5, TimeUnit.SECONDS);
		es.shutdown();
		assertNotEquals(id, other);

		LogThreadContext.restore();
		assertNull(ThreadContext.get("requestId"));
		assertNotEquals(id, LogThreadContext.get());
		// The second restore leaves this thread's context empty for whatever runs next on it.
		LogThreadContext.restore();
	}
}
