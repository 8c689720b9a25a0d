/*
 * Change detector for one file. of records the file's last-modified time as a baseline, isModify
 * compares the current time against it, and setBeforeTime resets the baseline, for instance after
 * a reload. Subclasses can redirect path, name and stream access while reusing the timestamp
 * logic.
 */
package com.tallera.qd.core.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 被热部署监听的文件: 记住文件的修改时间, 以判断文件是否发生了变化
 */
public class FileBean {

	protected File file;

	/** 上次记录的修改时间 */
	protected long beforeTime;

	/**
	 * 以文件当前的修改时间为基准
	 */
	public static FileBean of(File file) {
		FileBean fileBean = new FileBean();
		fileBean.setFile(file);
		fileBean.setBeforeTime();
		return fileBean;
	}

	/**
	 * @param absolutePath 文件的绝对路径
	 */
	public static FileBean of(String absolutePath) {
		return of(new File(absolutePath));
	}

	public static boolean isAbsolutePathFile(String path) {
		return new File(path).isAbsolute();
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * 记住文件当前的修改时间 (SdAutoRefresher 找不到文件时只打印异常, 此时没有文件, 也就不会被修改)
	 */
	public void setBeforeTime() {
		// lastModified is 0 for a missing file, so a file that appears later counts as modified.
		this.beforeTime = file == null ? 0 : file.lastModified();
	}

	/**
	 * 文件在记住的时间之后被修改过
	 */
	public boolean isModify() {
		// Strictly greater: a file whose timestamp is unchanged is not a change.
		return file != null && file.lastModified() > beforeTime;
	}

	public String getFileAbsolutePath() {
		return file.getAbsolutePath();
	}

	public String getFileName() {
		return file.getName();
	}

	public InputStream getInputStream() throws IOException {
		// The caller must close the returned stream.
		return new FileInputStream(file);
	}
}
