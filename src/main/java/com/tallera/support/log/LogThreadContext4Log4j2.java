/*
 * Keeps the request id in Log4j2's per-thread ThreadContext map under "requestId". get stores a
 * value from RandomUtilExtend.randomUUID() when none is present, and restore deletes it.
 */
package com.tallera.support.log;

import cn.hutool.core.util.RandomUtilExtend;

import org.apache.logging.log4j.ThreadContext;

class LogThreadContext4Log4j2 implements ILogThreadContext {

	public static final ILogThreadContext singleton = new LogThreadContext4Log4j2();

	@Override
	public String get() {
		// The first call on a thread fixes the id, and later calls return that same value until
		// restore runs.
		if (null == ThreadContext.get(KEY_REQUEST_ID)) {
            ThreadContext.put(KEY_REQUEST_ID, RandomUtilExtend.randomUUID());
        }
		return ThreadContext.get(KEY_REQUEST_ID);
	}

	/**
	 * Call this when the work ends, or a pooled thread carries the old id into its next task.
	 */
	@Override
	public void restore() {
		remove();
	}

	private static void remove() {
        if (null == ThreadContext.get(KEY_REQUEST_ID)) {
            return;
        }
        ThreadContext.remove(KEY_REQUEST_ID);
    }
}
