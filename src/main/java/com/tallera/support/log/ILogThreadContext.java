/*
 * Declares the per-thread request id contract: read it, creating it if absent, then clear it.
 */
package com.tallera.support.log;

interface ILogThreadContext {
	String KEY_REQUEST_ID = "requestId";
	public static final String KEY_HTTP_HEAD = KEY_REQUEST_ID;
	
	String get();
	void restore();
}
