/*
 * Static facade that forwards get and restore to the Log4j2-backed context, which is fixed once
 * when this class loads.
 */
package com.tallera.support.log;

public class LogThreadContext {
	
	private static final ILogThreadContext under = LogThreadContext4Log4j2.singleton;
	
	/**
	 * Carries the same value as ILogThreadContext.KEY_REQUEST_ID, "requestId".
	 */
	public static final String KEY_HTTP_HEAD = ILogThreadContext.KEY_HTTP_HEAD;
	
	public static String get() {
		return under.get();
	}
	
	public static void restore() {
		under.restore();
	}
}
