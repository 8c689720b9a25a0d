/*
 * Registers a Log4j2 appender plugin named CatAppender whose factory picks the implementation when
 * the configuration is read. If the Cat client is on the classpath, the factory builds a
 * Log4j2Appender; otherwise it builds a NullLog4j2Appender. Log4j2 installs whatever the factory
 * returns, so the factory never constructs this class itself.
 */
package com.tallera.extend.cat.log4j2;

import com.tallera.extend.cat.CatUtil;

import java.io.Serializable;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

@Plugin(name = "CatAppender", category = "Core", elementType = "appender", printObject = true)
@Deprecated
public class Log4j2AppenderDecorate extends AbstractAppender {

	private AbstractAppender under;

	protected Log4j2AppenderDecorate(String name, Filter filter, Layout<? extends Serializable> layout) {
		super(name, filter, layout);
	}

	@Override
	public void append(LogEvent event) {
		under.append(event);
	}

	@PluginFactory
	public static AbstractAppender createAppender(@PluginAttribute("name") String name, @PluginElement("Layout") Layout<? extends Serializable> layout, @PluginElement("Filter") final Filter filter,
			@PluginAttribute("otherAttribute") String otherAttribute) {
		// Log4j2 needs a name for every appender, so a missing name is logged as an error and null
		// is returned, which means no appender is built.
		if (name == null) {
			LOGGER.error("No name provided for Log4j2Appender");
			return null;
		}
		Layout<? extends Serializable> nullableLayout = layout;
		// A missing Layout element falls back to Log4j2's default pattern layout, so the chosen
		// appender always receives a non-null layout.
		if (nullableLayout == null) {
			nullableLayout = PatternLayout.createDefaultLayout();
		}
		// The filter and otherAttribute are passed on unchanged, even when they are null.
		return CatUtil.isCatPresent() ? Log4j2Appender.createAppender(name, nullableLayout, filter, otherAttribute)
				: NullLog4j2Appender.createAppender(name, nullableLayout, filter, otherAttribute);
	}
}
