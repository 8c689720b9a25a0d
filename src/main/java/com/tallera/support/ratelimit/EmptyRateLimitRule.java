/*
 * A rule that never limits: limit only logs at debug level and returns false, so every request
 * passes.
 */
package com.tallera.support.ratelimit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EmptyRateLimitRule extends RateLimitRule {
	
	private static final Logger LOG = LoggerFactory.getLogger(EmptyRateLimitRule.class);
	
	/**
	 * Shared instance, so calling setNext on it changes the chain for everyone who holds it.
	 */
	public static RateLimitRule INSTANCE = new EmptyRateLimitRule();

	@Override
	public boolean limit(HttpServletRequest request, HttpServletResponse response) {
		LOG.debug("###[rateLimit] there is emtpy-limit-rule.so no limit operate.");
		return false;
	}

}
