/*
 * Turns a call on an annotated interface method into a web service call: it reads the method and
 * class annotations, resolves the URL, service name and namespace through the placeholder context,
 * and passes the arguments to CxfUtil. The placeholder context is set through
 * setPlaceholderContext and read again on every invocation.
 */
package com.tallera.extend.webservice.proxy.impl;

import cn.hutool.core.exceptions.UtilException;
import cn.hutool.core.util.StringUtil;

import com.tallera.extend.webservice.CxfUtil;
import com.tallera.extend.webservice.proxy.annotation.IWebServiceRequest;
import com.tallera.extend.webservice.proxy.annotation.IWebServiceRequestMethod;
import com.tallera.extend.webservice.proxy.util.AbstractInvocationHandler;
import com.tallera.support.placeholder.PlaceHolderReplacerFactory;

import java.lang.reflect.Method;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestProxyHandler extends AbstractInvocationHandler  {

	private static final Logger LOG=LoggerFactory.getLogger(RequestProxyHandler.class);
	
	/**
	 * Holds this handler's own entries; setPlaceholderContext clears them before copying, and
	 * passing null leaves the context empty, which turns substitution off.
	 */
	private final Properties placeholderContext=new Properties();
	
	public void setPlaceholderContext(Properties placeholderContext) {
		this.placeholderContext.clear();
		if(null==placeholderContext) {
			return;
		}
		this.placeholderContext.putAll(placeholderContext);
	}

	@Override
	protected Object handleInvocation(Object proxy, Method method, Object[] args) throws Throwable {
		
		//1.获取类上标注的注解
		IWebServiceRequest  iRequestCls=method.getDeclaringClass().getAnnotation(IWebServiceRequest.class);
		//获取方法上的注解
		IWebServiceRequestMethod iRequestMethod=method.getAnnotation(IWebServiceRequestMethod.class);
		
		if(null==iRequestMethod) {
			throw new UtilException("没有注解 [@IWebServiceRequestMethod]");
		}
		
		//2.获取 url, 并考虑没有写在方法上, 回落到类上的情况
		String url=iRequestMethod.url();
		// An empty method url falls back to the class-level url, so a non-empty method url always
		// wins.
		if(StringUtil.isEmpty(url)) {
			//方法上没有写，从类上获取
			url=iRequestCls.url();
		}
		
		//2.1 对 url 的占位符进行处理
		url=placeholderSubstitution(url);
		
		//2.2 对 服务名 做占位符处理
		String serviceName=placeholderSubstitution(iRequestMethod.serviceName());

		String namespaceURI = placeholderSubstitution(iRequestMethod.namespaceURI());
		
		LOG.debug("###[WebService Invoker] begin call webservice [ {} ] serviceName [ {} ] by Java Proxy",url,serviceName);
		
		// Without a namespace, all arguments go through judgeParams; with one, only the first
		// argument is sent, wrapped in a one-element array.
		if(StringUtil.isEmpty(namespaceURI)) {
			//如果配置上没有写 namespace
			return CxfUtil.getServiceResultInternal(url, serviceName,null, judgeParams(args));
		}else {
			return CxfUtil.getServiceResult2(url, serviceName, namespaceURI, new Object[] { args[0] });
		}
	}


	private String placeholderSubstitution(String originStr){
		if(StringUtil.isEmpty(originStr)) {
			return originStr;
		}
		// With no placeholders configured, the text is returned unchanged and the replacer is
		// never called.
		if(null==placeholderContext || placeholderContext.isEmpty()) {
			return originStr;
		}
		return PlaceHolderReplacerFactory.getDefaultImpl().replace(originStr, placeholderContext);
	}
	
	//第一个参数是数组时, 把它当成服务的参数数组
	//否则直接使用全部参数
	private Object[] judgeParams(Object[] args) {
		// For example, foo(new Object[]{"a","b"}) and foo("a","b") both send {"a","b"} to the
		// service.
		if(args[0].getClass().isArray()) {
			return (Object[]) args[0];
		}
		return args;
	}
	
}
