/*
 * Substitutes ${name} tokens with Spring's PropertyPlaceholderHelper, so "${a}/x" with a=1 gives
 * "1/x".
 */
package com.tallera.support.placeholder;

import java.util.Properties;

import org.springframework.util.PropertyPlaceholderHelper;

class SpringImpl implements PlaceHolderReplacer{
	
	protected static SpringImpl INSTANCE = new SpringImpl();
	
	/**
	 * One helper built with the ${ and } delimiters is reused for every call.
	 */
	private static final PropertyPlaceholderHelper helper = new PropertyPlaceholderHelper("${", "}");

	@Override
	public String replace(String content, Properties context) {
		return helper.replacePlaceholders(content, context);
	}

}
