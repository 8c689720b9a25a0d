/*
 * Runs one HTTP request through the configured EntityVisitor. Request parameters are copied into a
 * fresh ServiceContext, the configured ExecuteContextModifier, if any, may add to it, and then the
 * visitor executes the service. On success the optional ExecuteResultDealer post-processes the
 * context and its map form is returned. On a RuntimeException the dealer's failure hook runs for
 * ActionExecuteException, the error is logged, and the exception itself is returned rather than
 * thrown. setConfig and setVisitor must both be called before work, since work dereferences both
 * fields.
 */
package com.tallera.qd.use.controller;

import com.tallera.qd.core.factory.SConfiguration;
import com.tallera.qd.core.invoke.ActionExecuteException;
import com.tallera.qd.core.invoke.EntityVisitor;
import com.tallera.qd.core.invoke.ServiceContext;
import com.tallera.qd.core.support.ExecuteResultDealer;
import com.tallera.qd.use.support.ExecuteContextModifier;
import com.tallera.support.util.HtmlUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

public class FrontController2 {
	private static final Logger LOG = LoggerFactory.getLogger(FrontController2.class);
	
	private SConfiguration config;
	private EntityVisitor visitor;
	
	public EntityVisitor getVisitor() {
		return visitor;
	}

	public void setVisitor(EntityVisitor visitor) {
		this.visitor = visitor;
	}
	
	public void setConfig(SConfiguration config) {
		this.config = config;
	}

	/**
	 * Returns either a Map or an Exception, so callers must check the type; only RuntimeException
	 * from the visitor is captured, and anything else propagates to the caller.
	 */
	public Object work(HttpServletRequest request, HttpServletResponse response) throws Exception{
		if(LOG.isDebugEnabled()) {
			LOG.debug("###[Qd Framework] begin deal request.");
		}
		
		StopWatch sw = new StopWatch();
		sw.start();
		
		/** 此处为了保证不影响原有的参数map 需要copy一次 */
		ServiceContext sc = ServiceContext.of();
		Map<String,String> params = HtmlUtils.getParameterMap(request);
		if(LOG.isDebugEnabled()) {
			LOG.debug("###[Qd Framework] current user input params is [ {} ] ",params);
		}
		
		// Values are widened to Object here because receiveOutParams takes a Map<String,Object>,
		// which lets the service put non-string results into the context.
		Map<String ,Object> paramsCopy = new HashMap<>(params.size());
		for(Map.Entry<String, String> entry : params.entrySet()) {
			paramsCopy.put(entry.getKey(), entry.getValue());
		}
		sc.receiveOutParams(paramsCopy);
		
		// 可在此处切入会话控制 由配置的ExecuteContextModifier实现
		// 例如 将session附加到ServiceContext中去
		putSessionToSC(request, sc);
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("###[Qd Framework] beigin deal request,the execute context is [ {} ]",sc.toMap());
		}
		
		// The failure is held rather than rethrown so that the dealer callback and the error log
		// below both run before it is returned.
		Exception ex = null;
		
		try {
			visitor.serviceExecute(sc);
		} catch (RuntimeException e) {
			ex = e ;
		}
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("###[Qd Framework] deal end. occure error [ {} ]  and the result is [ {} ]",ex != null,sc.toMap());
		}
		
		/** 无异常时 返回执行结果 */
		if(ex == null) {
			return innerDealSCWhenSuccess(sc);
		}
		
		/** 对自定义Action的异常进行处理 */
		callbackCustomActionErrorDeal(ex,sc);
		
		// 出现异常 将异常信息记录为日志
		recordServerErrorLog(ex, sc);
		
		/** 出现异常时 返回异常本身 */
		return ex;
	}
	
	/**
	 * Does nothing when no modifier is configured; otherwise the modifier may alter sc before the
	 * visitor executes it.
	 */
	private void putSessionToSC(HttpServletRequest request, ServiceContext sc) {
		ExecuteContextModifier executeContextModifier = config.getExecuteContextModifier();
		if(null == executeContextModifier) {
			return ;
		}
		executeContextModifier.servicePrepare(request, sc);
	}

	/**
	 * The dealer runs before toMap, so any changes it makes to the context show up in the returned
	 * map.
	 */
	private Object innerDealSCWhenSuccess(ServiceContext sc) {
		ExecuteResultDealer executeResultModifier = config.getExecuteResultModifier();
		if(null != executeResultModifier) {
			executeResultModifier.serviceDealWhenSuccess(sc);
		}
		return sc.toMap();
	}
	
	/**
	 * Only ActionExecuteException reaches the dealer's failure hook; other runtime exceptions are
	 * only logged by recordServerErrorLog.
	 */
	private void callbackCustomActionErrorDeal(Exception ex, ServiceContext sc) {
		if(!(ex instanceof ActionExecuteException)) {
			return ;
		}
		/** 自定义的Action 异常类型 */
		ActionExecuteException aee = (ActionExecuteException)ex;
		ExecuteResultDealer executeResultModifier = config.getExecuteResultModifier();
		if(null != executeResultModifier) {
			executeResultModifier.serviceDealWhenFail(sc, aee);
		}
	}
	
	private void recordServerErrorLog(Exception ex, ServiceContext sc) {
		StringBuilder sbBuilder = new StringBuilder("###[Qd Framework] there is a error occure in [ ");
		sbBuilder.append(this.getClass().getSimpleName());
		sbBuilder.append(" ] ; ");
		if(ex instanceof ActionExecuteException) {
			/** 自定义的Action 异常类型 */
			ActionExecuteException aee = (ActionExecuteException)ex;
			// Adds the name from the exception's getCurrentAD() so the log shows which action
			// failed; other exceptions log only the class name and stack trace.
			sbBuilder.append("the action id which cause mistake is [ ").append(aee.getCurrentAD().getName()).append(" ]");
		}
		LOG.error(sbBuilder.toString(),ex);
	}

}
