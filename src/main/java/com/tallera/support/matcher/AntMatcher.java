package com.tallera.support.matcher;

import org.springframework.util.AntPathMatcher;

final class AntMatcher implements Matcher {

	protected static Matcher INSTANCE = new AntMatcher();

	/**
	 * One shared Spring matcher serves every call; '/' is the path separator.
	 */
	private static final AntPathMatcher antPathMatcher = new AntPathMatcher();

	@Override
	public boolean match(String pattern, String path) {
		return antPathMatcher.match(pattern, path);
	}

}
