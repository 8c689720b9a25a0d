/*
 * Matches paths with XWork's WildcardHelper. The pattern is compiled again on every call, and one
 * helper instance is shared by all calls.
 */
package com.tallera.support.matcher;

import com.opensymphony.xwork2.util.PatternMatcher;
import com.opensymphony.xwork2.util.WildcardHelper;

import java.util.HashMap;

class WildcardMatcher implements Matcher {
	
	protected static Matcher INSTANCE = new WildcardMatcher();
	
	private static final PatternMatcher<int[]> patternMatcher = new WildcardHelper();
	
	@Override
	public boolean match(String pattern, String path) {
		return assertMatch(pattern, path);
	}
	
	/**
	 * A new map is passed on each call and dropped afterwards, so only the boolean result is kept
	 * and calls share no capture state.
	 */
	private boolean assertMatch(String  pattern, String entryToCheck) {
        int[] compiledPattern =  patternMatcher.compilePattern( pattern);
        return patternMatcher.match( new HashMap<>(), entryToCheck, compiledPattern);

    }
}
