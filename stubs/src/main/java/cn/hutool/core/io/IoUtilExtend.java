package cn.hutool.core.io;

import java.io.InputStream;

import cn.hutool.core.util.CharsetUtil;

/**
 * Stand-in for the maker's IO utility (their own library, not served by any registry):
 * hands on to hutool's {@link IoUtil}.
 */
public class IoUtilExtend {

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String toStr(InputStream in) {
		return IoUtil.read(in, CharsetUtil.CHARSET_UTF_8);
	}
}
