/*
 * Turns a finished service run into its result. With an exception, it logs the thread's execution
 * record at error level and returns that exception; otherwise it logs at debug level and returns
 * the context as a map.
 */
package com.tallera.qd.use.support;

import com.tallera.qd.core.invoke.ServiceContext;
import com.tallera.qd.core.support.ExecuteResultDealer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>DefaultExecuteResultDealer</code> 默认处理器的结果器
 */
public class DefaultExecuteResultDealer implements ExecuteResultDealer{
	private static final Logger LOG=LoggerFactory.getLogger(DefaultExecuteResultDealer.class);

	@Override
	public Object serviceResultDeal(ServiceContext sc, Exception e) {
		if(null!=e){
			LOG.error(ServiceExecuteTransaction.instance().toString());
			return e;
		}
		LOG.debug(ServiceExecuteTransaction.instance().toString());
		return sc.toMap();
	}
}
