/*
 * Returns matchers by enum constant, defaulting to the ANT entry's instance, and a null type
 * throws NullPointerException.
 */
package com.tallera.support.matcher;

public final class MatcherFactory {
	
	public static Matcher getInstance(final Matcher.MatcherTypeEnum type) {
		return type.get();
	}
	
	public static Matcher getDefaultImpl() {
		return MatcherFactory.getInstance(Matcher.MatcherTypeEnum.ANT);
	}
}
