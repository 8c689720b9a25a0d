/*
 * Exercises three ConcurrentUtil helpers. batchOperate runs several tasks and returns the results
 * of those that did not throw. executeMostlyXTime returns a task's value, gives null on timeout,
 * and rethrows a task's failure as a RuntimeException. downloadRemoteFile fetches a file in ranges
 * through a local HttpServer and reassembles it; the server serves 1000 seeded random bytes and
 * can answer without a length or refuse ranges.
 */
package com.tallera.support.concurrent;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConcurrentUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The task either throws IllegalStateException carrying its name, or returns a Result whose
	 * get() gives the upper-case name checked below.
	 */
	static Callable<Result<String>> task(final String name, final boolean fail) {
		return new Callable<Result<String>>() {
			@Override
			public Result<String> call() {
				if (fail) {
					throw new IllegalStateException(name);
				}
				return new Result<>(name, name.toUpperCase());
			}
		};
	}

	@Test
	public void batchOperateKeepsOnlySucceededResults() {
		// Task "b" throws, so only "A" and "C" remain; they are compared as a set because
		// completion order is not fixed.
		List<Result<String>> results = ConcurrentUtil.batchOperate(task("a", false), task("b", true), task("c", false));
		HashSet<String> data = new HashSet<>();
		for (Result<String> r : results) {
			data.add(r.get());
		}
		assertEquals(new HashSet<>(Arrays.asList("A", "C")), data);
	}

	@Test
	public void executeMostlyXTimeGivesNullOnTimeout() {
		assertEquals("quick", ConcurrentUtil.executeMostlyXTime(() -> "quick", 2, TimeUnit.SECONDS));
		// The task sleeps 2 s against a 100 ms limit, so the call gives null instead of waiting
		// for "slow".
		assertNull(ConcurrentUtil.executeMostlyXTime(() -> {
			Thread.sleep(2000);
			return "slow";
		}, 100, TimeUnit.MILLISECONDS));
		// A task's own exception surfaces as a RuntimeException whose message still carries "bad".
		try {
			ConcurrentUtil.executeMostlyXTime(() -> {
				throw new IllegalStateException("bad");
			}, 2, TimeUnit.SECONDS);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("bad"));
		}
	}

	@Test
	public void downloadRemoteFileReassemblesRanges() throws Exception {
		final byte[] content = new byte[1000];
		// Seed 7 makes the content the same on every run.
		new Random(7).nextBytes(content);
		// Port 0 lets the system pick a free port, read back below to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /chunked answers without a length, /norange refuses ranges
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range != null && path.equals("/norange")) {
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			int start = 0, end = content.length - 1;
			if (range != null) {
				// Parses "bytes=start-end". For an open end such as "bytes=500-", split gives one
				// element, so end stays at the last byte; an end past the content is clamped, so
				// "bytes=900-1200" serves bytes 900 to 999.
				String[] se = range.substring("bytes=".length()).split("-");
				start = Integer.parseInt(se[0]);
				if (se.length > 1)
					end = Math.min(Integer.parseInt(se[1]), content.length - 1);
			}
			// A length of 0 makes HttpServer send a chunked body with no Content-Length; otherwise
			// it is end - start + 1, which is 1000 for the whole file.
			ex.sendResponseHeaders(range == null ? 200 : 206, path.equals("/chunked") ? 0 : end - start + 1);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(content, start, end - start + 1);
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			for (String path : new String[] { "/f", "/chunked" }) {
				File dest = tmp.newFile(path.substring(1));
				// Downloads in 3 parts; both the sized and the chunked answer must give back the
				// exact 1000 bytes.
				ConcurrentUtil.downloadRemoteFile(base + path, dest.getPath(), 3);
				assertArrayEquals(path, content, Files.readAllBytes(dest.toPath()));
			}
			try {
				// The server answers 416 to any Range on this path, so the download must fail with
				// ConcurrentTaskExecuteException.
				ConcurrentUtil.downloadRemoteFile(base + "/norange", tmp.newFile("norange").getPath(), 3);
				fail("a failed range");
			} catch (ConcurrentTaskExecuteException expected) {
			}
		} finally {
			server.stop(0);
		}
	}
}
