package com.tallera.qd.use.support;

/**
 * <code>ExecuteContextModifier</code> 上下文 Action执行校验器
 */
public interface ExecuteContextModifier extends com.tallera.qd.core.support.ExecuteContextModifier {
	
}
