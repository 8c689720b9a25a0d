/*
 * FileBean for a single entry inside a jar. Timestamps come from the jar file itself, so any
 * rewrite of the jar marks every bean on it as modified. Path, name and stream all refer to the
 * entry.
 */
package com.tallera.qd.core.support;

import cn.hutool.core.io.IoUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.jar.JarFile;

/**
 * jar包中的一个文件: 监听jar包的修改时间, 读取的是jar中的那个文件
 * <p>
 * 资源形如 "jar:file:/app/lib/a.jar!/mapper/A.xml", 也可带Spring的描述 "URL [jar:file:/...!/mapper/A.xml]",
 * 或 getFileAbsolutePath 给出的 "/app/lib/a.jar!/mapper/A.xml".
 * </p>
 */
public class JarFileBean extends FileBean {

	private static final String JAR_SEPARATOR = ".jar!/";

	/** jar中的文件名, 如 mapper/A.xml */
	private String entryName;

	public static boolean isJarFile(String resource) {
		return resource.contains(JAR_SEPARATOR);
	}

	public static JarFileBean of(String resource) {
		// For "jar:file:/app/lib/a.jar!/mapper/A.xml", jarEnd points just past ".jar" and the
		// entry starts two characters later, after "!/", giving "mapper/A.xml".
		int jarEnd = resource.indexOf(JAR_SEPARATOR) + ".jar".length();
		// fileStart is -1 for the plain-path form, which takes the prefix as a file path directly;
		// otherwise the "file:" URI is decoded.
		int fileStart = resource.indexOf("file:");
		String entryName = resource.substring(jarEnd + 2);
		// Strips the closing bracket of the Spring "URL [...]" form.
		if (entryName.endsWith("]")) {
			entryName = entryName.substring(0, entryName.length() - 1);
		}
		// URL 形式的路径可能带有 %20 之类的编码, 交给 URI 解码
		File jar = fileStart < 0 ? new File(resource.substring(0, jarEnd))
				: new File(URI.create(resource.substring(fileStart, jarEnd)));

		JarFileBean jarFileBean = new JarFileBean();
		jarFileBean.entryName = entryName;
		jarFileBean.setFile(jar);
		jarFileBean.setBeforeTime();
		return jarFileBean;
	}

	@Override
	public String getFileAbsolutePath() {
		// Rebuilds the plain form that of accepts, e.g. "/app/lib/a.jar!/mapper/A.xml".
		return file.getAbsolutePath() + "!/" + entryName;
	}

	@Override
	public String getFileName() {
		// "mapper/A.xml" gives "A.xml". A root entry has no '/', so lastIndexOf returns -1 and the
		// whole name is kept.
		return entryName.substring(entryName.lastIndexOf('/') + 1);
	}

	/**
	 * 读出jar中文件的全部内容, 随即关闭jar
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		// The bytes are copied out before try-with-resources closes the jar, so the returned
		// stream stays readable without keeping the jar open.
		try (JarFile jarFile = new JarFile(file)) {
			return new ByteArrayInputStream(IoUtil.readBytes(jarFile.getInputStream(jarFile.getJarEntry(entryName))));
		}
	}
}
