/*
 * Extends the timing-and-logging interceptor so that a call which threw becomes an error response
 * chosen by request type. Ajax requests get the wrapped exception written as JSON and the result
 * ajax-error; other requests get an ExceptionHolder on the value stack and the result error. Calls
 * without an exception keep the action's own result. One class logger serves both access and error
 * logging.
 */
package com.tallera.extend.struts2;

import cn.hutool.core.util.ObjectUtil;

import com.tallera.qd.use.entity.ResponseBean;
import com.tallera.support.util.HtmlUtils;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.ExceptionHolder;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 当运行的Action中有异常抛出 进行统一的捕获  如果是ajax请求 进行Json输出 否则返回error结果
 *
 */
public class DefaultStrutsExceptionInterceptor extends AbstractStrutsExceptionInterceptor {
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = LoggerFactory.getLogger(DefaultStrutsExceptionInterceptor.class);

	@Override
	protected String afterExecute(ActionInvocation invocation, long executeTime, Exception ex,String resultViewName) {
		// The parent runs first, so the access and error logs are written before the response is
		// chosen.
		String result = super.afterExecute(invocation, executeTime, ex, resultViewName);
		if(ObjectUtil.isNull(ex)){
			return result;
		}

		HttpServletRequest request = ServletActionContext.getRequest();
		//判断是否是Ajax请求
		if (HtmlUtils.isAjaxRequest(request)) {
			// Ajax请求
			HtmlUtils.writerJson(ServletActionContext.getResponse(), wrapException(ex));
			result = "ajax-error";
		} else {
			//将异常放入值栈 供错误页面显示
			invocation.getStack().push(new ExceptionHolder(ex));
			result = "error";
		}
		return result;
	}

	/**
	 * 将Json输出的对象 进行一次封装  子类可覆盖封装规则
	 *
	 * @param ex
	 * @return
	 */
	protected Object wrapException(Exception ex) {
		return ResponseBean.of(ex);
	}

	@Override
	protected Logger getLoggerUsedToRecordAccessLog() {
		return LOG;
	}

	@Override
	protected Logger getCommonLogger() {
		return LOG;
	}
}
