/*
 * Returns the replacer for a given enum constant, defaulting to the MyBatis entry, and a null type
 * throws NullPointerException.
 */
package com.tallera.support.placeholder;

public final class PlaceHolderReplacerFactory {
	
	public static PlaceHolderReplacer getInstance(final PlaceHolderReplacer.ReplacerTypeEnum type) {
		return type.get();
	}
	
	public static PlaceHolderReplacer getDefaultImpl() {
		return PlaceHolderReplacerFactory.getInstance(PlaceHolderReplacer.ReplacerTypeEnum.Mybatis);
	}
}
