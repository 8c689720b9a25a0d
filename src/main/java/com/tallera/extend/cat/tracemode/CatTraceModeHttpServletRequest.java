/*
 * Wraps a request so that, when Cat is present, reading the X-CAT-TRACE-MODE header returns the
 * client's value, or "true" if the client sent none or an empty one. Every other header, and every
 * header when Cat is absent, comes straight from the wrapped request.
 */
package com.tallera.extend.cat.tracemode;

import cn.hutool.core.util.StringUtil;

import com.tallera.extend.cat.CatUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

@Deprecated
final class CatTraceModeHttpServletRequest extends HttpServletRequestWrapper {
	
	/**
	 * 头名称以字面量给出, 不引用 com.dianping.cat.Cat 中的静态变量
	 */
	final String traceMode = "X-CAT-TRACE-MODE";

	public CatTraceModeHttpServletRequest(HttpServletRequest request) {
		super(request);
	}

	@Override
	public String getHeader(final String name) {
		if (false == CatUtil.isCatPresent()) {
			return super.getHeader(name);
		}
		if (false == traceMode.equals(name)) {
			return super.getHeader(name);
		}

		String headMode = super.getHeader(traceMode);
		if (StringUtil.isNotEmpty(headMode)) {
			return headMode;
		}
		// 请求中未带该头时默认开启 trace mode
		return "true";
	}

}
