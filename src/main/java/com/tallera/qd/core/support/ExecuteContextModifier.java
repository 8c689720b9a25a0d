/*
 * Returns nothing, so any preparation must be written into the passed context itself.
 */
package com.tallera.qd.core.support;

import com.tallera.qd.core.invoke.ServiceContext;

import javax.servlet.http.HttpServletRequest;

/**
 * 服务执行前, 按请求(如session中的数据)补充执行上下文
 */
public interface ExecuteContextModifier {

	void servicePrepare(HttpServletRequest request, ServiceContext sc);
}
