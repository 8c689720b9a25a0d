package com.tallera.extend.mybatis;

/**
 * dao函数参数列表时使用的类型别名
 */
@Deprecated
/**
 * @deprecated copy with {@link com.tallera.extend.mybatis.typealias.LMap}
 */
public class LMap extends com.tallera.extend.mybatis.typealias.LMap{

	/**
	 * Kept only as an alias. All behaviour comes from the typealias LMap.
	 */
	private static final long serialVersionUID = 1L;

}
