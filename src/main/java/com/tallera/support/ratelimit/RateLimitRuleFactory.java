/*
 * Non-instantiable holder for the static getRule entry point.
 */
package com.tallera.support.ratelimit;

public class RateLimitRuleFactory {
	private RateLimitRuleFactory() {}
	
	public static RateLimitRule getRule() {
		return null;
	}
}
