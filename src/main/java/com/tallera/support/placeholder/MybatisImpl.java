/*
 * Replaces ${name} placeholders using MyBatis's PropertyParser, so "db=${host}" with host=h1 gives
 * "db=h1".
 */
package com.tallera.support.placeholder;

import java.util.Properties;

import org.apache.ibatis.parsing.PropertyParser;

class MybatisImpl implements PlaceHolderReplacer {
	
	protected static MybatisImpl INSTANCE = new MybatisImpl();
	
	@Override
	public String replace(String content, Properties context) {
		return PropertyParser.parse(content, context);
	}
}
