package com.tallera.qd.core.support;

import com.tallera.qd.core.invoke.ServiceContext;

/**
 * 服务执行结果处理器: 把执行后的上下文(或异常)转为返回给调用方的结果
 */
public interface ExecuteResultDealer {

	/**
	 * @param sc 执行后的上下文
	 * @param e 执行中的异常, 成功时为null
	 * @return 返回给调用方的结果; 为Exception时按失败处理
	 */
	Object serviceResultDeal(ServiceContext sc, Exception e);
}
