/*
 * Implements MessageProducerManager by giving every caller the same NullMessageProducer instance,
 * which is created once when the class loads.
 */
package com.tallera.extend.cat.decorate.internals;

import com.tallera.extend.cat.decorate.spi.MessageProducer;
import com.tallera.extend.cat.decorate.spi.MessageProducerManager;

@Deprecated
public class NullMessageProducerManager implements MessageProducerManager {

	private final static MessageProducer producer = new NullMessageProducer();
	
	@Override
	public MessageProducer getProducer() {
		return producer;
	}

}
