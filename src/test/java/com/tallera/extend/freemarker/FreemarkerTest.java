/*
 * Tests FreemarkerUtil's three replace forms and VersionManager in a temporary folder. The first
 * test renders one template to another file, to an in-memory stream, and back over itself. The
 * second builds a small web root and points the thread context class loader at a folder holding
 * only kanq.properties. It then checks which pages receive the version and which are left alone.
 */
package com.tallera.extend.freemarker;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FreemarkerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Missing parent folders are created first, so nested page paths can be written in one call.
	 */
	static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void replaceToFileAndInMemory() throws Exception {
		File template = write(tmp.newFile("t.ftl"), "你好 ${name}!");
		File out = new File(tmp.getRoot(), "out.txt");
		Map<String, Object> ctx = Collections.singletonMap("name", "张三");
		FreemarkerUtil util = new FreemarkerUtil();

		util.replace(template.getAbsolutePath(), out.getAbsolutePath(), ctx);
		assertEquals("你好 张三!", read(out));
		// The Object overload returns the rendered bytes as a ByteArrayOutputStream. Decoding them
		// as UTF-8 must give the Chinese text back intact.
		assertEquals("你好 张三!", ((java.io.ByteArrayOutputStream) util.replace(template.getAbsolutePath(), (Object) ctx)).toString("UTF-8"));
		// The two-argument form writes the result over the template itself, which is why the
		// template file is read back next.
		util.replace(template.getAbsolutePath(), ctx);
		assertEquals("你好 张三!", read(template));
	}

	@Test
	public void versionManagerRewritesPagesAndLogins() throws Exception {
		File root = tmp.newFolder("webapp");
		String page = "<script src=\"a.js?v=${version}\"></script>";
		File[] pages = { write(new File(root, "page/a.html"), page), write(new File(root, "page/sub/b.html"), page),
				write(new File(root, "login.html"), page), write(new File(root, "loginUKEY.html"), page) };
		File other = write(new File(root, "page/c.js"), page);
		File broken = write(new File(root, "page/broken.html"), "<p>${missing}</p>");
		// other.version also ends in "version". If the wrong key were chosen, the pages would show
		// 9 instead of 1.2.3.
		File cp = write(new File(tmp.getRoot(), "cp/kanq.properties"), "versionManager.version=1.2.3\nother.version=9\n");

		// kanq.properties is read from the classpath
		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		// A null parent leaves only the bootstrap loader above this one, so kanq.properties can
		// come from this folder alone.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { cp.getParentFile().toURI().toURL() }, null)) {
			thread.setContextClassLoader(loader);
			new VersionManager().replace(root.getAbsolutePath());
		} finally {
			thread.setContextClassLoader(old);
		}
		for (File f : pages) {
			assertEquals(f.getPath(), "<script src=\"a.js?v=1.2.3\"></script>", read(f));
		}
		// A .js file under page keeps its placeholder, unlike the .html pages at both depths and
		// the two login pages.
		assertEquals(page, read(other));
		assertEquals("a page that fails is left as it was", "<p>${missing}</p>", read(broken));
	}
}
