package cn.hutool.core.io;

import org.apache.commons.io.FilenameUtils;

/**
 * Stand-in for the maker's file name utility (their own library, not served by any registry):
 * hands on to commons-io's {@link FilenameUtils}.
 */
public class FilenameUtil {

	public static String normalize(String filename) {
		return FilenameUtils.normalize(filename);
	}

	public static String concat(String basePath, String fullFilenameToAdd) {
		return FilenameUtils.concat(basePath, fullFilenameToAdd);
	}
}
