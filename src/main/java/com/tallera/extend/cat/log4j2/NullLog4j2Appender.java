/*
 * A Log4j2 appender with the same constructor and factory signature as Log4j2Appender but an empty
 * append, so it can be configured in the same way without touching any Cat class.
 */
package com.tallera.extend.cat.log4j2;

import java.io.Serializable;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

/**
 * Cat 不存在时使用, 丢弃所有日志事件.
 */
@Deprecated
public class NullLog4j2Appender extends AbstractAppender {

	protected NullLog4j2Appender(String name, Filter filter, Layout<? extends Serializable> layout) {
		super(name, filter, layout);
	}

	@Override
	public void append(LogEvent event) {
	}

	/**
	 * otherAttribute is ignored here, just as in Log4j2Appender.
	 */
	public static NullLog4j2Appender createAppender(String name, Layout<? extends Serializable> layout, Filter filter, String otherAttribute) {
		return new NullLog4j2Appender(name, filter, layout);
	}
}
