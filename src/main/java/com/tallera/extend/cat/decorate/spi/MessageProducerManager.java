package com.tallera.extend.cat.decorate.spi;

/**
 *  提供MessageProducer 相对于 Cat 而言的兼容层
 */
@Deprecated
public interface MessageProducerManager {

	/**
	 * The null manager always returns the same shared producer instance.
	 */
	MessageProducer getProducer();

}
