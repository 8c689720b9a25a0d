/*
 * Wraps each incoming HTTP request in an XssHttpServletRequestWrapper set up with allow and deny
 * keyword lists. Requests whose path, with the context path removed, exactly equals a configured
 * excluded page are passed on unwrapped. The three lists and the context path length are set only
 * in initFilterBean from the filter's init parameters, so that setup must run before any request
 * is filtered.
 */
package com.tallera.extend.servlet.security.xss;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StringUtil;

import com.tallera.extend.servlet.OncePerRequestFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class XssFilter extends OncePerRequestFilter {
	/**
	 * These are init parameter names. Each value is split on any of comma, semicolon, space, tab
	 * or newline, so "/a.html;/b.html" gives two entries.
	 */
	public static final String PARAM_NAME_EXCLUDED_PAGES = "excludedPages";
	public static final String PARAM_NAME_ALLOW          = "allow";
	public static final String PARAM_NAME_DENY           = "deny";
	private String[] excludedPages;
	private String[] keyWordsDeny;  // 非法的内容
	private String[] keyWordsAllow;
	private int      contextPathLength;

	@Override
	public void initFilterBean() {
		init_excludedPages(getFilterConfig());
		init_allow        (getFilterConfig());
		init_deny         (getFilterConfig());
		String contextPath=getFilterConfig().getServletContext().getContextPath();
		// A root ("/") or null context path leaves the length at zero, so request URIs are used as
		// they are. For "/shop" the length is 4.
		contextPathLength=(contextPath!=null && !"/".equals(contextPath))?contextPath.length():0;
	}

	@Override
	protected void doFilterInternal(ServletRequest request, ServletResponse response, FilterChain chain)throws ServletException, IOException {
		HttpServletRequest hreq=(HttpServletRequest) request;
		String uri=hreq.getRequestURI();
		// Excluded pages are matched relative to the application: "/shop/login.html" becomes
		// "/login.html". The match below needs exact equality, with no prefix or wildcard
		// matching.
		if(this.contextPathLength != 0)
			uri=uri.substring(this.contextPathLength);
		if(ArrayUtil.indexOf(excludedPages,uri)>-1) {
			chain.doFilter(request, response);
		} else {
			// A new wrapper is built for every request, while the keyword arrays are shared by all
			// of them.
			chain.doFilter(constructXssHttpServletRequest(hreq), response);
		}
	}
	private void init_excludedPages(FilterConfig filterConfig) {
		String excludePagesParam=filterConfig.getInitParameter(PARAM_NAME_EXCLUDED_PAGES);
		// A missing or empty parameter gives an empty array instead of null, so nothing is
		// excluded.
		if(StringUtil.isEmpty(excludePagesParam)) {
			this.excludedPages=new String[0];
		} else {
			this.excludedPages=StringUtil.tokenizeToStringArray(excludePagesParam, ",; \t\n");
		}
	}
	private void init_allow(FilterConfig filterConfig) {
		String param_allow=filterConfig.getInitParameter(PARAM_NAME_ALLOW);
		if(StringUtil.isEmpty(param_allow)) {
			this.keyWordsAllow=new String[0];
		} else {
			this.keyWordsAllow=StringUtil.tokenizeToStringArray(param_allow, ",; \t\n");
		}
	}
	private void init_deny(FilterConfig filterConfig) {
		String param_deny=filterConfig.getInitParameter(PARAM_NAME_DENY);
		if(StringUtil.isEmpty(param_deny)) {
			this.keyWordsDeny=new String[0];
		} else {
			this.keyWordsDeny=StringUtil.tokenizeToStringArray(param_deny, ",; \t\n");
		}
	}
	private ServletRequest constructXssHttpServletRequest(HttpServletRequest hreq) {
		XssHttpServletRequestWrapper xssHttpServletRequestWrapper=new XssHttpServletRequestWrapper(hreq);
		xssHttpServletRequestWrapper.init(this.keyWordsAllow,this.keyWordsDeny);
		return xssHttpServletRequestWrapper;
	}

}
