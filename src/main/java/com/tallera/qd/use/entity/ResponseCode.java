/*
 * Lists the framework's response outcomes, each mapped to the integer code 200, 500 or 401.
 */
package com.tallera.qd.use.entity;

/**
 * Qd Framework 的响应码
 */
public enum ResponseCode {

	SUCCESS(200), FAIL(500), UNAUTHORIZED(401);

	private final int code;

	ResponseCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
