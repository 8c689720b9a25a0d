/*
 * Wraps each Struts action invocation, timing it and catching any Exception it throws, then passes
 * the elapsed milliseconds, the caught exception (or null) and the result name to afterExecute.
 * The base afterExecute writes one access-log line per call and adds an error log with stack trace
 * when an exception was caught. It then returns the result name unchanged, so the exception does
 * not propagate and a call that threw returns null. Subclasses supply both loggers and can
 * override afterExecute to pick another result.
 */
package com.tallera.extend.struts2;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StringUtil;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractStrutsExceptionInterceptor  extends AbstractInterceptor {
	private final Logger LOG = LoggerFactory.getLogger(getClass());
	private static final long serialVersionUID = 1L;

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		if(LOG.isDebugEnabled()) {
			LOG.debug("###[Struts-Interceptor] begin deal request [ {} ]", getActionDescription(invocation));
		}

		long beginTime = System.currentTimeMillis();//记录下耗时时间
		String result = null;
		Exception ex = null;
		try {
			result = invocation.invoke();// 执行后面操作，并捕捉异常
		} catch (Exception e) {
			ex = e;
		}
		long endTime = System.currentTimeMillis();//记录下耗时时间
		long executeTime = (endTime - beginTime);
		// Timing covers only invocation.invoke(), so the time spent logging is not counted.
		return afterExecute(invocation, executeTime, ex, result);
	}

	protected String afterExecute(ActionInvocation invocation, long executeTime,Exception ex,String resultViewName) {
		recordAccessLog(invocation,ex,executeTime);
		if(ObjectUtil.isNotNull(ex)) {
			recordErrorLog(invocation, ex);
		}
		return resultViewName;
	}

	protected abstract Logger getLoggerUsedToRecordAccessLog();

	protected abstract Logger getCommonLogger();

	/**
	 * 记录访问Action的耗时情况
	 *
	 * @param invocation
	 * @param ex
	 * @param executeTime
	 */
	protected void recordAccessLog(ActionInvocation invocation, Exception ex,long executeTime) {

		String parameters = invocation.getInvocationContext().getParameters().toString();
		// The note fills the last placeholder; for a call that did not throw it is empty, so the
		// message ends after the parameters.
		String exceptionInfo = (null != ex) ? ("and there is a error occure.") : "";

		getLoggerUsedToRecordAccessLog().info("###[Struts-Interceptor] current Action [ {} ] use time [ {} ] milliseconds, the parameters is [ {} ]. {}",
				new Object[]{getActionDescription(invocation), executeTime, parameters, exceptionInfo});
	}


	/**
	 * 记录捕捉到的异常信息
	 *
	 * @param invocation
	 * @param ex
	 */
	protected void recordErrorLog(ActionInvocation invocation, Exception ex) {
		// Checking isErrorEnabled first avoids building the parameter string and message when
		// error logging is off.
		if(getCommonLogger().isErrorEnabled() && null != ex){
			String parameters = invocation.getInvocationContext().getParameters().toString();
			String infoMsg = StringUtil.format("### current Action [ {} ], the parameters is [ {} ]. there is a error [ {} ] occur :",  getActionDescription(invocation), parameters , ex.getClass().getSimpleName());
			getCommonLogger().error(infoMsg,ex);
		}
	}

	private String getActionDescription(ActionInvocation invocation){
		// Yields "SimpleClassName.contextName"; for example, an action class OrderAction under
		// context name save gives OrderAction.save.
		String actionName = invocation.getAction().getClass().getSimpleName();
		String methodName = invocation.getInvocationContext().getName();
		return StringUtil.format("{}.{}",actionName,methodName);
	}
}
