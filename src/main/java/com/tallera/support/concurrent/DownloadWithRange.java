/*
 * A task that fetches one byte range of a URL over HTTP and writes it into a local file at the
 * same offset. Tasks given disjoint ranges can therefore fill one shared file.
 */
package com.tallera.support.concurrent;

import cn.hutool.core.exceptions.ExceptionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载远程资源的一段(Range: bytes=start-end, end为负时到末尾), 写入本地文件的 start 偏移处
 */
class DownloadWithRange implements Runnable {

	private final String urlLocation;
	private final String filePath;
	private final long start;
	private final long end;

	DownloadWithRange(String urlLocation, String filePath, long start, long end) {
		this.urlLocation = urlLocation;
		this.filePath = filePath;
		this.start = start;
		this.end = end;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlLocation).openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			// A negative end leaves the range open. For example, start 1000 with end -1 sends
			// bytes=1000-, which asks for everything from byte 1000 to the end.
			conn.setRequestProperty("Range", "bytes=" + start + "-" + (end < 0 ? "" : end));
			// Mode "rw" creates the file if it is absent and does not truncate it, so bytes
			// already written by other ranges are kept.
			try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(filePath, "rw")) {
				out.seek(start);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			// run cannot throw checked exceptions, so I/O failures surface as an unchecked
			// exception from the task.
			throw ExceptionUtil.wrapRuntime(e);
		}
	}
}
