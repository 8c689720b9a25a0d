package com.tallera.extend.servlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.deploy.FilterDef;
import org.apache.catalina.deploy.FilterMap;
import org.apache.catalina.startup.Tomcat;

/**
 * Tomcat 7.0.47 embedded on 127.0.0.1 and a free port, for the web tests.
 */
public class LocalTomcat {
	public final Tomcat tomcat = new Tomcat();
	private final String base;

	public LocalTomcat() throws IOException {
		base = Files.createTempDirectory("tomcat7").toFile().getPath();
		tomcat.setBaseDir(base);
		// Port 0 lets the OS choose a free port at start; call() reads it from getLocalPort, so
		// calls only work after start.
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
	}

	/** a context whose only servlet answers "getParameter(q)|getParameterMap().get(q)[0]" as text/plain */
	public Context context(String path) {
		// Each context gets its own doc base under the temporary directory; for example, path /app
		// gives base/docs/app.
		File docBase = new File(base, "docs" + path);
		docBase.mkdirs();
		Context ctx = tomcat.addContext(path, docBase.getPath());
		Tomcat.addServlet(ctx, "echo", new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
				res.setContentType("text/plain;charset=UTF-8");
				String[] q = req.getParameterMap().get("q");
				// q is null when the parameter is absent, so the servlet prints null|null instead
				// of failing.
				res.getWriter().print(req.getParameter("q") + "|" + (q == null ? null : q[0]));
			}
		});
		ctx.addServletMapping("/*", "echo");
		return ctx;
	}

	/** adds the filter on "/*" with init parameter name/value pairs */
	public static void filter(Context ctx, String name, Class<?> filterClass, String... params) {
		FilterDef def = new FilterDef();
		def.setFilterName(name);
		def.setFilterClass(filterClass.getName());
		// Parameters come as name, value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < params.length; i += 2) {
			def.addInitParameter(params[i], params[i + 1]);
		}
		ctx.addFilterDef(def);
		FilterMap map = new FilterMap();
		map.setFilterName(name);
		map.addURLPattern("/*");
		ctx.addFilterMap(map);
	}

	/**
	 * Stops the connector only: Tomcat 7's leak clean-up on context stop reaches into JDK
	 * internals that Java 9+ keep closed, and fails.
	 */
	public void stop() throws Exception {
		tomcat.getConnector().stop();
	}

	/** method, path (from the root), header name/value pairs; the status, body and connection */
	public Reply call(String method, String path, String... headers) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + path).openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(10000);
		con.setRequestMethod(method);
		for (int i = 0; i < headers.length; i += 2) {
			con.setRequestProperty(headers[i], headers[i + 1]);
		}
		int status = con.getResponseCode();
		// Statuses of 400 and above have their body on the error stream, since getInputStream
		// throws for them; in can be null when there is no body.
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		return new Reply(status, new String(out.toByteArray(), StandardCharsets.UTF_8), con);
	}

	public static class Reply {
		public final int status;
		public final String body;
		public final HttpURLConnection con;

		Reply(int status, String body, HttpURLConnection con) {
			this.status = status;
			this.body = body;
			this.con = con;
		}

		public String header(String name) {
			return con.getHeaderField(name);
		}
	}
}
