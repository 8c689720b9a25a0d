package com.tallera.support.matcher;

import org.springframework.util.PatternMatchUtils;

final class SpringImpl implements Matcher {

	@Override
	public boolean match(String pattern, String path) {
		// Only '*' wildcards are supported; a null pattern or path never matches.
		return PatternMatchUtils.simpleMatch(pattern,path);
	}

}
