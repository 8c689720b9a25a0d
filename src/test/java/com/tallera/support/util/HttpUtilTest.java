/*
 * Runs a local HttpServer for the whole class and checks HttpUtil's get, its post overloads and
 * downloadFile against it. Successful calls return the body or the byte count. Failures become
 * values instead of exceptions: "" from get, null from post, -1 from downloadFile.
 */
package com.tallera.support.util;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpUtilTest {

	static HttpServer server;
	static String base;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** /echo answers "METHOD|Content-Type|body"; /missing answers 404; /stall answers after 6.5 s. */
	@BeforeClass
	public static void start() throws Exception {
		// Port 0 picks a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes the method, the Content-Type (the text "null" when absent) and the body, so a
		// test can see how HttpUtil encoded its request.
		server.createContext("/echo", ex -> {
			String body = IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8);
			byte[] out = (ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|" + body)
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.createContext("/missing", ex -> answer(ex, 404, "gone"));
		server.createContext("/file", ex -> answer(ex, 200, "文件"));
		// 6.5 s is longer than the 5 s socket timeout the plain get uses, so the client gives up
		// first.
		server.createContext("/stall", ex -> {
			try {
				Thread.sleep(6500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			answer(ex, 200, "late");
		});
		// Without an executor the server handles exchanges on one thread, so a stalled /stall
		// would hold up later requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Sends the UTF-8 bytes of text with their exact length as Content-Length.
	 */
	static void answer(com.sun.net.httpserver.HttpExchange ex, int code, String text) throws java.io.IOException {
		byte[] out = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void getPostAndDownload() throws Exception {
		// A GET without a body sends no Content-Type, hence "null".
		assertEquals("GET|null|", HttpUtil.get(base + "/echo"));

		// LinkedHashMap keeps insertion order, so the form reads name then age; the text value is
		// UTF-8 percent-encoded and the number is written as 3.
		Map<String, Object> form = new LinkedHashMap<>();
		form.put("name", "张三");
		form.put("age", 3);
		String formResult = HttpUtil.post(base + "/echo", form);
		assertTrue(formResult, formResult.startsWith("POST|application/x-www-form-urlencoded"));
		assertTrue(formResult, formResult.endsWith("|name=%E5%BC%A0%E4%B8%89&age=3"));

		// The content type follows the body: the JSON text goes out as application/json, and the
		// XML, through the overload taking 2000, as application/xml.
		assertEquals("POST|application/json|{\"a\":\"值\"}", HttpUtil.post(base + "/echo", "{\"a\":\"值\"}"));
		assertEquals("POST|application/xml|<a>1</a>", HttpUtil.post(base + "/echo", "<a>1</a>", 2000));

		File dest = tmp.newFile("d.txt");
		// downloadFile returns the bytes written: the two characters take 3 UTF-8 bytes each, so
		// 6.
		assertEquals(6, HttpUtil.downloadFile(base + "/file", dest));
		assertEquals("文件", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
		// The stream overload writes the same bytes and reports the same count.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(6, HttpUtil.downloadFile(base + "/file", out));
		assertEquals("文件", out.toString("UTF-8"));
	}

	@Test
	public void failedCallsAnswerEmpty() throws Exception {
		// A 404 gives "" from get, null from post and -1 from either download overload.
		assertEquals("", HttpUtil.get(base + "/missing"));
		assertNull(HttpUtil.post(base + "/missing", "x=1"));
		assertEquals(-1, HttpUtil.downloadFile(base + "/missing", tmp.newFile("m.txt")));
		assertEquals(-1, HttpUtil.downloadFile(base + "/missing", new ByteArrayOutputStream()));
		// the default 5 s socket timeout holds for the plain get
		assertEquals("", HttpUtil.get(base + "/stall"));
		// nothing listens on port 1
		assertEquals("", HttpUtil.get("http://127.0.0.1:1/"));
	}
}
