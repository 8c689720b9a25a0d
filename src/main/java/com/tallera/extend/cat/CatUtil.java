/*
 * Checks once, when the class loads, whether the Cat client class can be loaded, and caches the
 * answer.
 */
package com.tallera.extend.cat;

import cn.hutool.core.util.ClassLoaderUtil;

@Deprecated
public class CatUtil {
	
	private static final boolean catPresent = ClassLoaderUtil.isPresent("com.dianping.cat.Cat");
	
	public static final boolean isCatPresent(){
		return catPresent;
	}

}
