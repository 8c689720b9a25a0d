/*
 * Servlet filter skeleton. init records the length of the application's context path, and doFilter
 * casts the request to HttpServletRequest and cuts that many characters from the front of the
 * request URI, leaving the path inside the application.
 */
package com.tallera.support.architect.template;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 过滤器模板
 * @see Filter
 */
final class FilterTemplate implements Filter{

	private int contextPathLength;   
    @Override
	public void init(FilterConfig filterConfig) throws ServletException {
    	String contextPath = filterConfig.getServletContext().getContextPath();
    	   // A null or root "/" context path gives 0, which leaves the URI whole. "/app" gives 4,
    	   // so "/app/users" becomes "/users".
    	   this.contextPathLength = (contextPath == null || "/".equals(contextPath)) ? 0 : contextPath.length();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// A request that is not an HttpServletRequest throws ClassCastException here.
		HttpServletRequest httpRequest = (HttpServletRequest) request;
        String requestURI = httpRequest.getRequestURI();
        if (this.contextPathLength != 0) {
            requestURI = requestURI.substring(this.contextPathLength);
        }
        
        //进行具体的过滤操作, 并根据结果确定在结束的时候是否调用chain.doFilter
	}

	@Override
	public void destroy() {
		
	}

}
