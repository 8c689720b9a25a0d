/*
 * Static delegate that passes callSerivce unchanged to the support package's ServiceInvoker and
 * returns its map.
 */
package com.tallera.qd.use.util;

import java.util.Map;

/**
 * 用于执行服务并获取执行后的SC
 */
@Deprecated
public final class ServiceInvoker {
	
	public static Map<String, Object> callSerivce(String serviceId, Map<String, Object> context){
		return com.tallera.qd.use.support.ServiceInvoker.callSerivce(serviceId, context);
	}
}
