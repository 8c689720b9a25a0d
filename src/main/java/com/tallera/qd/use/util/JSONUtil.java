package com.tallera.qd.use.util;

/**
 * JSON 工具类
 *
 */
@Deprecated
public class JSONUtil extends com.tallera.support.util.JSONUtil{
    /**
     * 私有构造函数。
     */
    private JSONUtil() {
    }
	
}
