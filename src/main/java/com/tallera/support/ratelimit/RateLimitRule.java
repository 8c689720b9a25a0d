/*
 * Base for rules linked into a chain through next, where each subclass decides in limit whether a
 * request is limited.
 */
package com.tallera.support.ratelimit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class RateLimitRule {
	
	/**
	 * Stays null until setNext is called.
	 */
	private RateLimitRule next;
	
	protected RateLimitRule(){}

	public void setNext(RateLimitRule next) {
		this.next = next;
	}

	public RateLimitRule next() {
		return next;
	}
	
	public abstract boolean limit(HttpServletRequest request, HttpServletResponse response);
	
}
