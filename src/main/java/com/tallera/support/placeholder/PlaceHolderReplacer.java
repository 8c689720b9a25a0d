/*
 * Defines placeholder substitution from Properties, with an enum whose constants each wrap one
 * shared replacer returned by get().
 */
package com.tallera.support.placeholder;

import cn.hutool.core.lang.Supplier;

import java.util.Properties;

public interface PlaceHolderReplacer {
	/**
	 * content holds the placeholders, and context supplies their values by key.
	 */
	String replace(String content, Properties context);
	
	enum ReplacerTypeEnum implements Supplier<PlaceHolderReplacer>{
		Mybatis(MybatisImpl.INSTANCE),
		Spring(SpringImpl.INSTANCE),
		Self(SelfImpl.INSTANCE);
		private final PlaceHolderReplacer replacer;
		private ReplacerTypeEnum(PlaceHolderReplacer replacer) {
			this.replacer = replacer;
		}
		@Override
		public PlaceHolderReplacer get() {
			return replacer;
		}
	}
}
