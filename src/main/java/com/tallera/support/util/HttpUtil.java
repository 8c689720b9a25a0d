/*
 * Sends GET and POST requests through one lazily built, pooled Apache HttpClient that every thread
 * shares, and returns response bodies as strings or writes them to a file or an output stream. GET
 * goes through doGet. Every POST path goes through doPostInner, which builds the body with
 * configOther, executes the request, hands a 200 response to a ResponseConsumer and then consumes
 * the entity in finally so the pooled connection is returned. Each request copies the default 5000
 * ms config and may override only the socket timeout. GET failures yield an empty string, POST
 * failures are rethrown as runtime exceptions, and a POST that gets a status other than 200 yields
 * null.
 */
package com.tallera.support.util;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.io.FileUtilExtend;
import cn.hutool.core.io.FilenameUtil;
import cn.hutool.core.io.IoUtilExtend;
import cn.hutool.core.util.ObjectUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.DnsResolver;
import org.apache.http.conn.HttpConnectionFactory;
import org.apache.http.conn.ManagedHttpClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultHttpResponseParserFactory;
import org.apache.http.impl.conn.ManagedHttpClientConnectionFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultDnsResolver;
import org.apache.http.impl.io.DefaultHttpRequestWriterFactory;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Http工具类
 * <p>
 * 使用httpclient包实现数据请求
 * <p>
 * CloseableHttpClient 是线程安全的
 * <p>
 * CloseableHttpResponse不是线程安全的,在不使用后,应该调用EntityUtils#consume关闭,
 * 否则下次获取连接池中的连接对象时将会一直阻塞到超时时间，然后超时获取失败
 * <p>
 * 短时间的获取数据时，建议采用一次性获取数据后就关闭连接
 * <p>
 * 长时间多次获取数据时，建议保持连接，多次获取后再关闭连接
 *
 */
public final class HttpUtil {

	private static final Logger LOG = LoggerFactory.getLogger(HttpUtil.class);

	private HttpUtil() {
		// 工具类
	}

	/**
	 * get请求
	 */
	public static String get(String urlString) {
		// -1 is negative, so setTimeout leaves the default 5000 ms socket timeout in place.
		return doGet(urlString, -1);
	}

	public static String post(String urlString, Map<String, Object> paramMap) {
		return post(urlString, paramMap, -1);
	}

	public static String post(String urlString, Map<String, Object> paramMap, int timeout) {
		return doPost(urlString, paramMap, timeout);
	}

	public static String post(String urlString, String body) {
		return doPost(urlString, body, -1);
	}

	public static String post(String urlString, String body, int timeout) {
		return doPost(urlString, body, timeout);
	}

	public static String doGet(String url, int timeout) {
		CloseableHttpResponse response = null;
		String result;

		try {
			HttpGet get = new HttpGet(url);
			// 配置请求的超时设置
			RequestConfig.Builder configBuilder = RequestConfig.copy(defaultRequestConfig());
			setTimeout(configBuilder, timeout, get);

			response = getHttpClient().execute(get);
			// Only status 200 reads the body; any other status logs the body as a warning, drains
			// the entity and returns an empty string.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			} else {
				LOG.warn(IoUtilExtend.toStr(response.getEntity().getContent()));

				// 消耗掉响应
				EntityUtils.consume(response.getEntity());

				result = "";
			}
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			// 返回之前，首先清空掉响应体
			if (response != null) {
				try {
					EntityUtils.consume(response.getEntity());
				} catch (IOException e1) {
					LOG.error(e1.getMessage(), e1);
				}
			}

			// Exceptions are logged, not thrown; the entity is drained so the connection goes back
			// to the pool, and the result is an empty string.
			result = "";
		} finally {
			// The response is never closed: consuming the entity releases the connection and keeps
			// the socket for reuse.
			LOG.debug("不推荐使用CloseableHttpResponse#close关闭链接, 它将导致直接关闭socket");
		}

		return result;
	}

	/**
	 * post 请求, 以字符串形式读取响应
	 *
	 * @param url     地址
	 * @param params  参数
	 * @param timeout 超时时间
	 */
	static String doPost(String url, Object params, int timeout) {
		// Reads the whole entity as UTF-8 text; doPostInner returns null instead when the status
		// is not 200.
		return doPostInner(url, params, timeout, new ResponseConsumer<String>() {

			@Override
			public String doIt(CloseableHttpResponse response) throws Exception {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		});
	}

	/**
	 * 下载文件，当前为post
	 *
	 * @param url      文件下载地址
	 * @param destFile 目标文件地址
	 */
	public static long downloadFile(String url, final File destFile) {
		// -1 when the server does not answer 200
		return Convert.toLong(doPostInner(url, null, -1, new ResponseConsumer<Integer>() {

			@Override
			public Integer doIt(CloseableHttpResponse response) throws Exception {
				// 记录响应类型
				LOG.debug("the contentType of response is [ {} ]", ContentType.getOrDefault(response.getEntity()));

				int total = 0;

				// 写入文件
				try (FileOutputStream fileout = new FileOutputStream(destFile)) { // NOSONAR
					// 获取字节流
					byte[] byteArray = EntityUtils.toByteArray(response.getEntity());
					// The whole body is buffered by toByteArray and written in one call; the
					// FileOutputStream replaces any existing file content and is closed by
					// try-with-resources.
					fileout.write(byteArray);

					// The count returned is the body's byte length, for example 2048 for a 2 KiB
					// download, and Convert.toLong turns it into the long result.
					total = byteArray.length;
				} catch (Exception ex) {
					// Write failures become runtime exceptions, which doPostInner logs and
					// rethrows.
					throw ExceptionUtil.wrapRuntime(ex);
				}

				return total;
			}
		}), -1L);
	}

	public static long downloadFile(String url, final OutputStream out) {
		// -1 when the server does not answer 200
		return Convert.toLong(doPostInner(url, null, -1, new ResponseConsumer<Integer>() {

			@Override
			public Integer doIt(CloseableHttpResponse response) throws Exception {
				// 记录响应类型
				LOG.debug("the contentType of response is [ {} ]", ContentType.getOrDefault(response.getEntity()));

				int total = 0;

				// 写入输出流
				try {
					// 获取字节流
					byte[] byteArray = EntityUtils.toByteArray(response.getEntity());
					// The caller's stream is written to but not flushed or closed here, so it
					// stays the caller's to manage.
					out.write(byteArray);

					total = byteArray.length;
				} catch (Exception ex) {
					throw ExceptionUtil.wrapRuntime(ex);
				}

				return total;
			}
		}), -1L);
	}

	/**
	 * Builds a path inside a newly created temporary directory. The file is named from the
	 * Content-Disposition filename, or from the current time in milliseconds when no filename is
	 * found.
	 */
	static String getFilePath(CloseableHttpResponse response) {
		String filepath = FileUtilExtend.createTempDir().getAbsolutePath();

		String filename = getFileName(response);
		if (filename != null) {
			filepath = FilenameUtil.concat(filepath, filename);
		} else {
			filepath = FilenameUtil.concat(filepath, getRandomFileName());
		}
		return filepath;
	}

	private static String getFileName(HttpResponse response) {
		Header contentHeader = response.getFirstHeader("Content-Disposition");
		String filename = null;
		if (contentHeader != null) {
			HeaderElement[] values = contentHeader.getElements();
			// A filename is taken only when the header has exactly one element and that element
			// carries a filename parameter; otherwise null is returned.
			if (values.length == 1) {
				NameValuePair param = values[0].getParameterByName("filename");
				if (param != null) {
					filename = param.getValue();
				}
			}
		}
		return filename;
	}

	private static String getRandomFileName() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * doPost 请求执行部分, 该方法不执行任何数据读取部分的操作.
	 *
	 * @param url              地址
	 * @param params           参数
	 * @param timeout          超时时间
	 * @param responseConsumer 响应数据接受方式
	 */
	private static <T> T doPostInner(String url, Object params, int timeout,
			ResponseConsumer<T> responseConsumer) {
		// 支持纯粹非KV， 暂简单支持一部分
		params = ObjectUtil.isNotNull(params) ? params : Collections.emptyMap();

		// The result stays null unless the status is 200, and downloadFile maps that null to -1.
		// Null params were replaced by an empty map just above, so configOther sends an empty form
		// instead of throwing.
		T result = null;
		CloseableHttpResponse response = null;

		try {
			HttpPost post = new HttpPost(url);
			// 配置请求的超时设置
			RequestConfig.Builder configBuilder = RequestConfig.copy(defaultRequestConfig());
			setTimeout(configBuilder, timeout, post);
			// 对象上的其他设置
			configOther(params, post);

			response = getHttpClient().execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = responseConsumer.doIt(response);
			}
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);

			// Unlike doGet, this path logs failures and then rethrows them as runtime exceptions,
			// including failures thrown by the consumer.
			throw ExceptionUtil.wrapRuntime(e);
		} finally {
			// 返回之前，首先清空掉响应体
			if (response != null) {
				try {
					// Runs on every path, including after the consumer has read the body, so the
					// connection is released back to the pool.
					EntityUtils.consume(response.getEntity());
				} catch (IOException e) {
					LOG.error(e.getMessage(), e);
				}
			}
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	private static void configOther(Object params, HttpPost post) throws UnsupportedEncodingException {
		// Map values go through Convert.toStr and are sent as a UTF-8 form, so {"a":1} becomes the
		// body a=1.
		if (params instanceof Map) {

			// 构造Post表单
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) params).entrySet()) {
				param.add(new BasicNameValuePair(entry.getKey(), Convert.toStr(entry.getValue())));
			}

			post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
		} else if (params instanceof String) {
			String paramsStr = (String) params;
			// The content type is chosen from the first character: "{" gives JSON, "<" gives XML
			// and anything else gives a form type. The string itself is sent unchanged as UTF-8.
			if (paramsStr.startsWith("{")) {
				post.setHeader("Content-type", "application/json");// 纯body
			} else if (paramsStr.startsWith("<")) {
				post.setHeader("Content-type", "application/xml");// 纯body
			} else {
				post.setHeader("Content-type", "application/x-www-form-urlencoded");// 纯body
			}
			post.setEntity(new StringEntity(paramsStr, "UTF-8"));
		} else {
			// Any other parameter type, such as a byte array, is rejected.
			throw new UnsupportedOperationException("unkown");
		}
	}

	/**
	 * The shared pool and client, which getHttpClient creates under its class lock.
	 */
	static PoolingHttpClientConnectionManager manager = null;
	static CloseableHttpClient httpClient = null;

	/**
	 * 单例模式
	 */
	public synchronized static CloseableHttpClient getHttpClient() {
		// The method is synchronized, so concurrent first calls build only one client, and later
		// calls return it at once.
		if (null != httpClient) {
			return httpClient;
		}

		// Create a registry of custom connection socket factories for supported
		// protocol schemes.
		Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.INSTANCE)
				.register("https", SSLConnectionSocketFactory.getSystemSocketFactory()).build();

		// Create a connection manager with custom configuration.
		HttpConnectionFactory<HttpRoute, ManagedHttpClientConnection> connFactory = new ManagedHttpClientConnectionFactory(
				DefaultHttpRequestWriterFactory.INSTANCE, DefaultHttpResponseParserFactory.INSTANCE);

		DnsResolver dnsResolver = SystemDefaultDnsResolver.INSTANCE;
		// 必须使用多个线程共享一个
		manager = new PoolingHttpClientConnectionManager(socketFactoryRegistry, connFactory, dnsResolver);

		// Configure the connection manager to use socketConfig as the default socket
		// configuration.
		SocketConfig defaultSocketConfig = SocketConfig.custom().setTcpNoDelay(true).build();
		manager.setDefaultSocketConfig(defaultSocketConfig);

		// Configure total max or per route limits for persistent connections
		// that can be kept in the pool or leased by the connection manager.
		// Increase max total connection to 300
		manager.setMaxTotal(300);
		// Increase default max connection per route to 200
		manager.setDefaultMaxPerRoute(200);
		// 如果后端服务器对你的连接进行了限制，可以把MaxTotal设置为和“上限值-1”一样
		// Validate connections after 5 sec of inactivity
		manager.setValidateAfterInactivity(5000);

		// setConnectionManagerShared(false) makes closing the client also shut down the pool. Idle
		// connections are evicted after 60 seconds, each connection lives at most 60 seconds, and
		// the retry handler with 0 retries performs no automatic retries.
		httpClient = HttpClients.custom() // 此处真的是单例的
				.setConnectionManager(manager).setConnectionManagerShared(false)
				.evictIdleConnections(60, TimeUnit.SECONDS).evictExpiredConnections()
				.setConnectionTimeToLive(60, TimeUnit.SECONDS).setDefaultRequestConfig(defaultRequestConfig())
				.setConnectionReuseStrategy(DefaultConnectionReuseStrategy.INSTANCE)
				.setKeepAliveStrategy(DefaultConnectionKeepAliveStrategy.INSTANCE)
				.setRetryHandler(new DefaultHttpRequestRetryHandler(0, false)).build();

		// 加个钩子, 进程退出时关闭客户端
		Runtime.getRuntime().addShutdownHook(new Thread() {

			@Override
			public void run() {
				try {
					// Closes the client, and with it the pool, when the JVM exits.
					httpClient.close();
				} catch (Exception e) {
					LOG.error(e.getMessage(), e);
				}
			}
		});

		return httpClient;
	}

	/**
	 * 超时设置
	 */
	private static void setTimeout(RequestConfig.Builder configBuilder, int timeout, HttpRequestBase httpRequest) {
		// a negative timeout keeps the default
		if (timeout >= 0) {
			// Only the socket (read) timeout changes; the connect and pool-lease timeouts stay at
			// 5000 ms. For example, a timeout of 1000 gives a 1 s read limit but still allows up
			// to 5 s to connect.
			configBuilder.setSocketTimeout(timeout);
		}
		httpRequest.setConfig(configBuilder.build());
	}

	private static RequestConfig defaultRequestConfig() {
		// One value sets all three limits: connecting, reading from the socket, and waiting for a
		// pooled connection.
		int timeout = 5000;
		return RequestConfig.custom().setSocketTimeout(timeout).setConnectTimeout(timeout)
				.setConnectionRequestTimeout(timeout).build();
	}

	/**
	 * 定义抽象
	 */
	private interface ResponseConsumer<T> {

		/**
		 * Reads a 200 response; doPostInner drains the entity afterwards, so an implementation
		 * need not.
		 */
		T doIt(CloseableHttpResponse response) throws Exception;
	}
}
