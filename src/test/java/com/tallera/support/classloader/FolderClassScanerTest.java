/*
 * Compiles three small classes into a temporary folder with the system Java compiler, then checks
 * that FolderClassScaner.scanFolder finds the classes of a package and its subpackages, applies an
 * optional filter, and loads them through a class loader other than the test's. A package that
 * holds the prefix only in its middle, such as x.p.q, must not match.
 */
package com.tallera.support.classloader;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FolderClassScanerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Collects class names so that sets of Class objects can be compared by name.
	 */
	static Set<String> names(Set<Class<?>> classes) {
		Set<String> names = new HashSet<>();
		for (Class<?> c : classes) {
			names.add(c.getName());
		}
		return names;
	}

	@Test
	public void scanFolderOfCompiledClasses() throws Exception {
		File src = tmp.newFolder("src");
		File out = tmp.newFolder("classes");
		// Each entry is a simple class name and its source; the name becomes the .java file name,
		// which javac requires to match the public class.
		String[][] sources = { { "A", "package p.q; public class A {}" },
				{ "B", "package p.q.r; public class B implements Runnable { public void run() {} }" },
				{ "C", "package x.p.q; public class C {}" } };
		// "-d" and the output folder come first, then one source path per entry, hence the length
		// plus 2.
		String[] args = new String[sources.length + 2];
		args[0] = "-d";
		args[1] = out.getPath();
		for (int i = 0; i < sources.length; i++) {
			File f = new File(src, sources[i][0] + ".java");
			Files.write(f.toPath(), sources[i][1].getBytes(StandardCharsets.UTF_8));
			args[i + 2] = f.getPath();
		}
		// The compiler's run returns 0 on success; the null streams mean the defaults.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));

		// A null filter keeps every class: p.q.A and p.q.r.B match the "p.q" prefix, while x.p.q.C
		// does not.
		Set<Class<?>> all = FolderClassScaner.scanFolder(out.getPath(), "p.q", null);
		assertEquals(new HashSet<>(java.util.Arrays.asList("p.q.A", "p.q.r.B")), names(all));
		// A trailing slash on the folder path must give the same scan; only B implements Runnable.
		Set<Class<?>> runnables = FolderClassScaner.scanFolder(out.getPath() + "/", "p.q",
				c -> Runnable.class.isAssignableFrom(c));
		assertEquals(1, runnables.size());
		Class<?> b = runnables.iterator().next();
		// Class equality is identity, so both scans must hand back the very same loaded class, not
		// a second copy.
		assertTrue(all.contains(b));
		// The classes come from the output folder, which is not on the test classpath, so their
		// loader differs from the test's.
		assertTrue(b.getClassLoader() != getClass().getClassLoader());
	}
}
