/*
 * Adds three protective response headers to every request it handles, then ends TRACE, TRACK and
 * OPTIONS requests with a 405 error instead of passing them on.
 */
package com.tallera.extend.servlet.security;

import com.tallera.extend.servlet.OncePerRequestFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 低危漏洞处理: 添加安全相关的响应头, 拒绝 TRACE / TRACK / OPTIONS 请求(405).
 */
public class LowRiskInspectFilter extends OncePerRequestFilter {

	@Override
	protected void doFilterInternal(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;

		// The headers are set before the method check, so rejected requests get them set as well.
		response.setHeader("X-Frame-Options", "SAMEORIGIN");
		response.setHeader("X-Content-Type-Options", "nosniff");
		response.setHeader("X-XSS-Protection", "1; mode=block");

		String method = request.getMethod();
		// The comparison ignores case, so "options" or "Trace" are rejected too.
		if ("TRACE".equalsIgnoreCase(method) || "TRACK".equalsIgnoreCase(method) || "OPTIONS".equalsIgnoreCase(method)) {
			response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			// Returning without calling the chain stops both the later filters and the servlet.
			return;
		}
		chain.doFilter(req, res);
	}
}
