/*
 * Keeps the id in a private static ThreadLocal rather than in a logging library's context map. It
 * uses the same create-on-first-get and clear-on-restore steps.
 */
package com.tallera.support.log;

import cn.hutool.core.util.RandomUtilExtend;

class LogThreadContextSelf implements ILogThreadContext {

	/**
	 * One slot per thread, and the static field is shared by all instances of this class.
	 */
	private static final ThreadLocal<String> log_keys = new ThreadLocal<String>();
	
	public static final ILogThreadContext singleton = new LogThreadContextSelf();
	
	@Override
	public String get() {
		if(log_keys.get() == null) {
			log_keys.set(RandomUtilExtend.randomUUID());
		}
		return log_keys.get();
	}

	@Override
	public void restore() {
		remove();
	}
	
	private void remove() {
		if(log_keys.get() == null) {
			return;
		}
		log_keys.remove();
	}


}
