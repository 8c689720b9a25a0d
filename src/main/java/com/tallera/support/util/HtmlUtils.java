/*
 * Static helpers for servlets. They flatten request parameters to one value each, write an object
 * as a UTF-8 JSON body, and recognise ajax requests by a header.
 */
package com.tallera.support.util;

import cn.hutool.core.exceptions.ExceptionUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 请求与响应的工具方法
 */
public final class HtmlUtils {

	private HtmlUtils() {
	}

	/**
	 * @return 请求参数, 每个参数只取第一个值
	 */
	public static Map<String, String> getParameterMap(HttpServletRequest request) {
		Map<String, String[]> parameterMap = request.getParameterMap();
		Map<String, String> params = new HashMap<>(parameterMap.size());
		for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
			String[] values = entry.getValue();
			// A parameter with no values maps to null. For ?a=1&a=2, only "1" is kept.
			params.put(entry.getKey(), values == null || values.length == 0 ? null : values[0]);
		}
		return params;
	}

	/**
	 * 以UTF-8的JSON写出对象
	 */
	public static void writerJson(HttpServletResponse response, Object obj) {
		// The encoding is set before getWriter is first called, because the writer's charset is
		// fixed once the writer has been obtained.
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json;charset=UTF-8");
		try {
			response.getWriter().write(JSONUtil.stringify(obj));
			response.getWriter().flush();
		} catch (IOException e) {
			throw ExceptionUtil.wrapRuntime(e);
		}
	}

	/**
	 * 请求头 X-Requested-With 为 XMLHttpRequest 时为ajax请求
	 */
	public static boolean isAjaxRequest(HttpServletRequest request) {
		// Comparing from the constant side means a missing header gives false instead of throwing.
		return "XMLHttpRequest".equalsIgnoreCase(request.getHeader("X-Requested-With"));
	}
}
