/*
 * Acts as a servlet filter that delegates to a filter chosen in init(). When Cat is present, that
 * filter is Cat's CatFilter, created by class name; otherwise it is a NullCatFilter, which only
 * logs and passes requests on. Every later doFilter and destroy call goes to the chosen filter, so
 * init() must run first.
 */
package com.tallera.extend.cat.servlet;

import cn.hutool.core.util.ClassUtilExtend;

import com.tallera.extend.cat.CatUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

@Deprecated
public class CatFilterDecorate implements Filter {
	
	private final static String CLASS_STRING_CAT_FILTER = "com.dianping.cat.servlet.CatFilter";

	private Filter under;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// the Cat filter is loaded by name so that Cat stays optional on the classpath
		this.under = CatUtil.isCatPresent() ? ClassUtilExtend.newInstance(CLASS_STRING_CAT_FILTER) : new NullCatFilter();
		// The chosen filter is initialised with the container's own config.
		this.under.init(filterConfig);
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		this.under.doFilter(request, response, chain);
	}

	@Override
	public void destroy() {
		this.under.destroy();
	}

}
