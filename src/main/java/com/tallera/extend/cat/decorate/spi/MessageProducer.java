/*
 * Declares what callers can log through the producer: errors, events and the opening of a new
 * Transaction by type and name.
 */
package com.tallera.extend.cat.decorate.spi;

/**
 * 	提供MessageProducer 相对于 Cat 而言的兼容层
 */
@Deprecated
public interface MessageProducer {

	void logError(Throwable cause);

	void logError(String message, Throwable cause);

	void logEvent(String type, String name);

	void logEvent(String type, String name, String status, String nameValuePairs);


	Transaction newTransaction(String type, String name);
	

}
