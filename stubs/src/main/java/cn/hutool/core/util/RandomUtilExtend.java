package cn.hutool.core.util;

/**
 * Stand-in for the maker's random utility (their own library, not served by any registry):
 * hands on to hutool's {@link IdUtil}.
 */
public class RandomUtilExtend {

	public static String randomUUID() {
		return IdUtil.randomUUID();
	}

	/** UUID without the '-' separators. */
	public static String simpleUUID() {
		return IdUtil.simpleUUID();
	}
}
