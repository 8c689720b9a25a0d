/*
 * Follows the same read-or-create and clear steps as the Log4j2 variant, but keeps the id in
 * SLF4J's MDC under "requestId".
 */
package com.tallera.support.log;

import cn.hutool.core.util.RandomUtilExtend;

import org.slf4j.MDC;

class LogThreadContext4Slf4j implements ILogThreadContext {
	
	public static final ILogThreadContext singleton = new LogThreadContext4Slf4j();
	
	@Override
	public String get() {
		if (null == MDC.get(KEY_REQUEST_ID)) {
            MDC.put(KEY_REQUEST_ID, RandomUtilExtend.randomUUID());
        }
		return MDC.get(KEY_REQUEST_ID);
	}

	/**
	 * Running this at the end of each unit of work stops a reused thread from logging with a stale
	 * id.
	 */
	@Override
	public void restore() {
		remove();
	}
	
	private static void remove() {
        if (null == MDC.get(KEY_REQUEST_ID)) {
            return;
        }
        MDC.remove(KEY_REQUEST_ID);
    }

}
