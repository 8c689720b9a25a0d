/*
 * Treats the pattern as a regular expression, so "/api/.*" matches "/api/users".
 */
package com.tallera.support.matcher;

import cn.hutool.core.util.ReUtil;

final class RegexMatcher implements Matcher {
	
	protected static Matcher INSTANCE = new RegexMatcher();

	@Override
	public boolean match(String pattern, String path) {
		return ReUtil.isMatch(pattern, path);
	}

}
