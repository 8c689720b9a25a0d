/*
 * Base servlet Filter that keeps doFilterInternal from running again for a request while it is
 * already running for that request. Nested passes simply continue down the chain. The marker
 * attribute name comes from the runtime class, so each distinct subclass gets its own marker. The
 * marker is removed when the call finishes.
 */
package com.tallera.extend.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 每个请求只执行一次 doFilterInternal 的 Filter 基类; 以请求属性标记已执行.
 */
public abstract class OncePerRequestFilter implements Filter {

	private FilterConfig filterConfig;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		// The config is stored first so that initFilterBean can already read it through
		// getFilterConfig.
		initFilterBean();
	}

	/**
	 * 子类的初始化入口, init 保存 FilterConfig 后调用
	 */
	protected void initFilterBean() {
	}

	public FilterConfig getFilterConfig() {
		return filterConfig;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// For example, a subclass com.x.MyFilter uses the attribute "com.x.MyFilter.FILTERED".
		String alreadyFilteredAttributeName = getClass().getName() + ".FILTERED";
		if (request.getAttribute(alreadyFilteredAttributeName) != null) {
			chain.doFilter(request, response);
			return;
		}
		request.setAttribute(alreadyFilteredAttributeName, Boolean.TRUE);
		try {
			doFilterInternal(request, response, chain);
		} finally {
			// Removing the marker in finally, even when an exception is thrown, lets a later
			// dispatch of the same request run the filter again.
			request.removeAttribute(alreadyFilteredAttributeName);
		}
	}

	protected abstract void doFilterInternal(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException;

	@Override
	public void destroy() {
	}
}
