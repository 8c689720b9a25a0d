/*
 * Runs an engine service from Java code. callSerivce builds an inner-use ServiceContext from the
 * caller's map, hands it to the EntityVisitor and returns the resulting context as a map. Both
 * collaborators live in static fields filled by setRequiredArguments, which the auto-configuration
 * invokes through a MethodInvokingFactoryBean. A call made while the service factory field is
 * still null throws a NullPointerException.
 */
package com.tallera.qd.use.support;

import cn.hutool.core.util.StringUtil;

import com.tallera.qd.core.factory.ServiceDefinition;
import com.tallera.qd.core.factory.ServiceFactory;
import com.tallera.qd.core.invoke.EntityVisitor;
import com.tallera.qd.core.invoke.ServiceContext;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

/**
 *<code>ServiceInvoker</code> 工具类: 服务的调用
 * 
 *  <p> 提供通用调用方法 :给定参数(map)值,返回执行结果值(context转化的map) </p>
 */
public final class ServiceInvoker {
	private static final Logger LOG=LoggerFactory.getLogger(ServiceInvoker.class);
	
	private static ServiceFactory sFactory;
	private static EntityVisitor serviceExecutor;
	
	public static void setRequiredArguments(ServiceFactory sf,EntityVisitor visitor){
		ServiceInvoker.sFactory=sf;
		ServiceInvoker.serviceExecutor=visitor;
	}
	public static void setServiceFactory(ServiceFactory sf){
		ServiceInvoker.sFactory=sf;
	}
	public static void setCoreService(EntityVisitor visitor) {
		ServiceInvoker.serviceExecutor=visitor;
	}
	/**
	 * 维护上下文的参数传递,返回的是服务对应的上下文值
	 * @param serviceId  待执行的服务ID
	 * @param context 初始状态上下文参数值,map类型的;为null时使用空map
	 * @return 服务执行后的上下文值;serviceId为空时返回null
	 */
	public static Map<String,Object> callSerivce(String serviceId,Map<String,Object> context){
		if(StringUtil.isEmpty(serviceId)){
			return null;
		}
		if(null==context){
			context=new HashMap<>(); 
		}
		if(LOG.isTraceEnabled()){
			LOG.trace("begin invoke service [ {} ] by java code.",serviceId);
		}
		StopWatch stopWatch=new StopWatch ();
		stopWatch.start();
		
		// An unknown id is only logged; execution still goes ahead with a context carrying that
		// serviceId.
		ServiceDefinition sd = ServiceInvoker.sFactory.getService(serviceId);
		if(null==sd){
			LOG.info("can not found the service id [ {} ]; please make sure you have defined it",serviceId);
		}
		ServiceContext sc=ServiceContext.of();
		// The caller's map is loaded as outer params, and the service id travels inside the
		// execution context rather than as a separate argument.
		sc.setInnerUse(true);
		//接受顶级行为调用者传递的外部参数,放入至当前上下文中
		sc.receiveOutParams(context);
		//除去紧密相关的外部调用参数之外,放入指定的参数值
		sc.putExecuteContext("serviceId",serviceId);
		
		ServiceInvoker.serviceExecutor.serviceExecute(sc);
		// The timing covers both lookup and execution, and is logged in seconds only when debug
		// logging is enabled.
		stopWatch.stop();
		if(LOG.isDebugEnabled()){
			LOG.debug("###[Qd Framework] invoke service [ {} ] success ! time consuming is [ {} ] seconds. ",serviceId,stopWatch.getTotalTimeSeconds());
		}
		return sc.toMap();
	}
	
	
}
