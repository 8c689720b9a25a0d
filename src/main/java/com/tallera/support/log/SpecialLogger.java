/*
 * Holds the logger name "httpAccess_logger" as a constant for callers to look up.
 */
package com.tallera.support.log;

public final class SpecialLogger {
	
	public static final String LOGGER_HTTP_ACCESS = "httpAccess_logger";
}
