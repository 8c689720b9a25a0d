/*
 * Stands in for the Cat filter when Cat is absent. Each lifecycle method writes a debug log naming
 * this class, and doFilter() then passes the request on, so the request is handled as if no filter
 * were there.
 */
package com.tallera.extend.cat.servlet;

import cn.hutool.core.util.ClassUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
final class NullCatFilter implements Filter {

	private static final Logger LOG = LoggerFactory.getLogger(NullCatFilter.class);

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		LOG.debug("###[Cat-Client] init [ {} ]", ClassUtil.getClassName(this.getClass(), true));
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		LOG.debug("###[Cat-Client] execute [ {}.doFilter ] ", ClassUtil.getClassName(this.getClass(), true));
		// Without this call, the request would stop here and never reach later filters or the
		// servlet.
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
		LOG.debug("###[Cat-Client] execute [ {}.destroy ] ", ClassUtil.getClassName(this.getClass(), true));
	}

}
