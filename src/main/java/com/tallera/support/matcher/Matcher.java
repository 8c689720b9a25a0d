/*
 * Defines path matching against a pattern, with an enum that maps each style to one shared matcher
 * instance returned by get().
 */
package com.tallera.support.matcher;

import cn.hutool.core.lang.Supplier;

public interface Matcher {
	/**
	 * The pattern comes first and the path being tested second, and implementations rely on that
	 * order.
	 */
	boolean match(String pattern, String path);
	
	enum MatcherTypeEnum implements Supplier<Matcher>{
		ANT(AntMatcher.INSTANCE),
		REGEX(RegexMatcher.INSTANCE),
		WILDCARD(WildcardMatcher.INSTANCE);
		
		private final Matcher matcher;
		private MatcherTypeEnum(Matcher matcher) {
			this.matcher = matcher;
		}
		@Override
		public Matcher get() {
			return this.matcher;
		}
	}
}
