/*
 * A MessageProducer whose methods all do nothing. newTransaction hands back one shared Transaction
 * whose methods also do nothing, so callers can start, annotate and complete it exactly as with a
 * real one, with no null checks.
 */
package com.tallera.extend.cat.decorate.internals;

import com.tallera.extend.cat.decorate.spi.MessageProducer;
import com.tallera.extend.cat.decorate.spi.Transaction;

/**
 * Cat 不存在时使用, 所有方法什么都不做.
 */
@Deprecated
public class NullMessageProducer implements MessageProducer {

	/**
	 * One instance serves every call, which works because it holds no state.
	 */
	private static final Transaction NULL_TRANSACTION = new NullTransaction();

	@Override
	public void logError(Throwable cause) {
	}

	@Override
	public void logError(String message, Throwable cause) {
	}

	@Override
	public void logEvent(String type, String name) {
	}

	@Override
	public void logEvent(String type, String name, String status, String nameValuePairs) {
	}

	@Override
	public Transaction newTransaction(String type, String name) {
		// The same object is returned for every type and name.
		return NULL_TRANSACTION;
	}

	private static final class NullTransaction implements Transaction {

		@Override
		public void setStatus(String status) {
		}

		@Override
		public void setStatus(Throwable e) {
		}

		@Override
		public void addData(String key, Object value) {
		}

		@Override
		public void complete() {
		}
	}
}
