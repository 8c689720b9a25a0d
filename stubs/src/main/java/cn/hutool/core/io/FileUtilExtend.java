package cn.hutool.core.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the maker's file utility (their own library, not served by any registry).
 */
public class FileUtilExtend {

	/** Creates a new, empty folder under the system temp folder. */
	public static File createTempDir() {
		try {
			return Files.createTempDirectory("tmp").toFile();
		} catch (IOException e) {
			throw new IORuntimeException(e);
		}
	}
}
