/*
 * Checks whether a request's path, taken relative to the web application, matches one configured
 * pattern. The check uses the default matcher from MatcherFactory.
 */
package com.tallera.support.ratelimit;

import com.tallera.support.matcher.Matcher;
import com.tallera.support.matcher.MatcherFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UriRateLimitRule extends RateLimitRule {
	
	private static final Logger LOG = LoggerFactory.getLogger(UriRateLimitRule.class);
	
	/**
	 * getDefaultImpl gives the ANT entry's shared matcher.
	 */
	private final Matcher pathMatcher = MatcherFactory.getDefaultImpl();
	
	private final String urlPattern;
	
	public UriRateLimitRule(String urlPattern) {
		this.urlPattern = urlPattern;
	}

	@Override
	public boolean limit(HttpServletRequest request, HttpServletResponse response) {
		String requestUri = request.getRequestURI();
		
		String contextPath = request.getContextPath();
		// Removing the context path lets patterns be written against the app-relative path, so
		// "/shop/api/items" with context "/shop" becomes "/api/items". With the root context ""
		// the URI stays unchanged.
		requestUri = requestUri.substring(contextPath.length());
		if(!pathMatcher.match(urlPattern, requestUri)) {
			LOG.debug("###[rateLimit] url [ {} ] do not match [ {} ]; so pass it", requestUri, urlPattern);
			return false;
		}
		LOG.debug("###[rateLimit] begin to test url [ {} ] for rate limit", requestUri);
		return false;
	}

}
