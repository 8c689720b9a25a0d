/*
 * Deploys a webapp whose only content is WEB-INF/lib/res.jar, which serves hello.txt from
 * META-INF/resources, with the Refresher servlet loaded on startup and caching off. The test reads
 * v1, replaces the jar, then polls every 250 ms for up to 10 seconds until the new text appears.
 * After unloading the servlet, it polls every 100 ms for up to 5 seconds until no thread has
 * StaticResourceRefresher on its stack.
 */
package com.tallera.extend.tomcat;

import static org.junit.Assert.*;

import com.tallera.extend.servlet.LocalTomcat;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.catalina.Wrapper;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A StaticResourceRefresher subclass in Tomcat 7 reloads the static resources of a changed /WEB-INF/lib jar */
public class StaticResourceRefresherTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	public static class Refresher extends StaticResourceRefresher {
		public Refresher() {
			// A small interval, so that a change is seen well within the test's 10-second loop.
			setMonitorInterval(1);
		}

		@Override
		protected boolean needMonitor(String path) {
			// Only the test jar is watched; any other path returns false.
			return path.endsWith("res.jar");
		}
	}

	/** A new file moved over the old one, as a redeploy replaces a jar. */
	static void writeJar(File jar, String text) throws Exception {
		// next.jar is written in WEB-INF, outside lib, then moved over the jar, so the jar in lib
		// is replaced in one step.
		File next = new File(jar.getParentFile().getParentFile(), "next.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(next))) {
			out.putNextEntry(new JarEntry("META-INF/resources/hello.txt"));
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		// The modification time is set 2 seconds ahead, so the new jar's timestamp differs from
		// the old one even when both writes fall within the same second.
		next.setLastModified(System.currentTimeMillis() + 2000);
		Files.move(next.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	static boolean polling() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals(StaticResourceRefresher.class.getName()))
					return true;
		return false;
	}

	@Test
	public void changedJarReloadsItsResources() throws Exception {
		File web = tmp.newFolder("web");
		File jar = new File(web, "WEB-INF/lib/res.jar");
		jar.getParentFile().mkdirs();
		writeJar(jar, "v1");
		LocalTomcat local = new LocalTomcat();
		Tomcat tomcat = local.tomcat;
		StandardContext ctx = (StandardContext) tomcat.addWebapp("", web.getAbsolutePath());
		// Privileged lets the servlet reach Tomcat's internal classes, and with caching off each
		// request reads the resource again.
		ctx.setPrivileged(true);
		ctx.setCachingAllowed(false);
		Wrapper w = Tomcat.addServlet(ctx, "refresher", Refresher.class.getName());
		w.setLoadOnStartup(1);
		tomcat.start();
		try {
			String url = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/hello.txt";
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			assertEquals("v1", IOUtils.toString(con.getInputStream(), StandardCharsets.UTF_8));
			writeJar(jar, "version 2");
			String body = null;
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !"version 2".equals(body); Thread.sleep(250))
				body = IOUtils.toString(new URL(url).openStream(), StandardCharsets.UTF_8);
			assertEquals("version 2", body);
			// undeploy destroys the servlet, which ends its polling thread
			w.unload();
			for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && polling(); Thread.sleep(100))
				;
			assertFalse(polling());
		} finally {
			local.stop();
		}
	}
}
