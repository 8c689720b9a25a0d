/*
 * Captures System.out to check that StopWatchUtil.time runs the call and prints one line with the
 * elapsed milliseconds, and that it catches an exception thrown by the call instead of passing it
 * on, still printing a line for it.
 */
package com.tallera.support.stopwatch;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class StopWatchUtilTest {

	@Test
	public void timesTheCallAndSwallowsItsError() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		AtomicBoolean ran = new AtomicBoolean();
		// Autoflush is on so each println reaches the buffer; the finally restores the real stream
		// even if time throws.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			StopWatchUtil.time(() -> {
				Thread.sleep(50);
				return ran.getAndSet(true);
			});
			StopWatchUtil.time(() -> {
				throw new IllegalStateException("boom");
			});
		} finally {
			System.setOut(stdout);
		}
		assertTrue(ran.get());
		String[] lines = buf.toString("UTF-8").trim().split("\\R");
		assertEquals(2, lines.length);
		// Dropping every non-digit leaves just the millisecond count, which must be at least the
		// 50 ms slept.
		long ms = Long.parseLong(lines[0].replaceAll("\\D", ""));
		assertTrue(lines[0], lines[0].matches("this method invoked in \\d+ ms\\.") && ms >= 50 && ms < 5000);
		assertTrue(lines[1].startsWith("this method invoked in "));
	}
}
