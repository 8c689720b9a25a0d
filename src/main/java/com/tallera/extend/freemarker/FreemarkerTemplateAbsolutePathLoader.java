/*
 * A FreeMarker TemplateLoader that treats template names as file system paths. The File itself
 * serves as the template source, its modification time drives FreeMarker's cache checks, and
 * readers open it with the requested encoding.
 */
package com.tallera.extend.freemarker;

import freemarker.cache.TemplateLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 按文件绝对路径读取模板. freemarker 会去掉模板名开头的 "/", 这里补回.
 */
public class FreemarkerTemplateAbsolutePathLoader implements TemplateLoader {

	@Override
	public Object findTemplateSource(String name) throws IOException {
		File file = new File(name);
		if (!file.isAbsolute()) {
			// For example, the name "opt/t/a.ftl" becomes "/opt/t/a.ftl".
			file = new File("/" + name);
		}
		// Returning null tells FreeMarker the template does not exist; this also covers
		// directories.
		return file.isFile() ? file : null;
	}

	@Override
	public long getLastModified(Object templateSource) {
		return ((File) templateSource).lastModified();
	}

	@Override
	public Reader getReader(Object templateSource, String encoding) throws IOException {
		return new InputStreamReader(new FileInputStream((File) templateSource), encoding);
	}

	/**
	 * Nothing needs releasing here, because getReader opens a fresh stream that the caller closes.
	 */
	@Override
	public void closeTemplateSource(Object templateSource) throws IOException {
	}
}
