package cn.hutool.core.util;

import org.springframework.util.StringUtils;

/**
 * Stand-in for the maker's string utility (their own library, not served by any registry):
 * hutool's {@link StrUtil} plus the two members the code calls that StrUtil lacks.
 */
public class StringUtil extends StrUtil {

	/** Splits on any of the delimiter characters, trims each token and drops empty ones. */
	public static String[] tokenizeToStringArray(String str, String delimiters) {
		return StringUtils.tokenizeToStringArray(str, delimiters);
	}

	public static <T extends CharSequence> T defaultIfEmpty(T str, T defaultStr) {
		return isEmpty(str) ? defaultStr : str;
	}
}
