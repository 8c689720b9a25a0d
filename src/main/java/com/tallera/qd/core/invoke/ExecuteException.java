/*
 * Unchecked, so execution failures need no throws clauses along the call path.
 */
package com.tallera.qd.core.invoke;

/**
 * 服务执行异常
 */
public class ExecuteException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExecuteException(String message, Throwable cause) {
		super(message, cause);
	}
}
