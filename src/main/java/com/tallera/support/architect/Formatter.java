package com.tallera.support.architect;

/**
 * 格式化接口
 **/
public interface Formatter {
	
}
