package com.tallera.support.architect.template;

import java.util.EventObject;

/**
 * <p>
 * 事件模板
 * </p>
 */
abstract class EventTemplate extends EventObject{
	 
	
	private static final long serialVersionUID = 910626L;

	//记录事件对象的实例创建时间
	private final long timestamp ;
	
	protected EventTemplate(Object source) {
		super(source);
		// The timestamp is taken once, after EventObject has stored the source, and never changes.
		timestamp = System.currentTimeMillis();
	}

	public final long getTimestamp() {
		return timestamp;
	}
	
}
