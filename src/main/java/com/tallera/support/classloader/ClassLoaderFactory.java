/*
 * Builds a URLClassLoader from class directories plus every .jar file found directly inside the
 * given jar directories, with the given parent loader above it.
 */
package com.tallera.support.classloader;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建读取指定目录中类的ClassLoader
 */
public final class ClassLoaderFactory {

	private ClassLoaderFactory() {
	}

	/**
	 * @param unpacked 存放class文件的目录, 按顺序排在最前
	 * @param packed 存放jar包的目录, 其中的每个 .jar 都加入; 可为null
	 * @param parent 父ClassLoader
	 * @return URLClassLoader
	 */
	public static ClassLoader createClassLoader(File[] unpacked, File[] packed, ClassLoader parent) throws Exception {
		List<URL> urls = new ArrayList<>();
		// Directories are added before the jars, so a class present in both is found in the
		// directory first. The parent is still asked before either, as URLClassLoader delegates
		// upward first.
		for (File folder : unpacked) {
			urls.add(folder.toURI().toURL());
		}
		if (packed != null) {
			for (File folder : packed) {
				// Only regular files whose names end in .jar at the folder's top level are taken.
				// Subfolders are not searched.
				File[] jars = folder.listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						return file.isFile() && file.getName().endsWith(".jar");
					}
				});
				for (File jar : jars) {
					urls.add(jar.toURI().toURL());
				}
			}
		}
		return new URLClassLoader(urls.toArray(new URL[0]), parent);
	}
}
