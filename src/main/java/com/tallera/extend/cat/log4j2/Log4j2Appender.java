/*
 * A Log4j2 appender that forwards qualifying events to Cat's error log, using the event's
 * formatted message and its throwable. Every other event is dropped silently. createAppender is
 * the static factory that builds it from name, layout and filter.
 */
package com.tallera.extend.cat.log4j2;

import com.dianping.cat.Cat;

import java.io.Serializable;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

/**
 * 将带异常的 ERROR 及以上级别日志上报给 Cat; 只在 Cat 位于 classpath 时使用.
 */
@Deprecated
public class Log4j2Appender extends AbstractAppender {

	protected Log4j2Appender(String name, Filter filter, Layout<? extends Serializable> layout) {
		super(name, filter, layout);
	}

	@Override
	public void append(LogEvent event) {
		Throwable thrown = event.getThrown();
		// isMoreSpecificThan(ERROR) is true for ERROR and FATAL, so WARN events carrying an
		// exception are skipped.
		if (thrown != null && event.getLevel().isMoreSpecificThan(Level.ERROR)) {
			Cat.logError(event.getMessage().getFormattedMessage(), thrown);
		}
	}

	/**
	 * otherAttribute is accepted but not used. The filter and layout are passed to the constructor
	 * in its own order.
	 */
	public static Log4j2Appender createAppender(String name, Layout<? extends Serializable> layout, Filter filter, String otherAttribute) {
		return new Log4j2Appender(name, filter, layout);
	}
}
