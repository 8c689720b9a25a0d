/*
 * Contract for writing headers or settings onto a response before its body is sent.
 */
package com.tallera.support.render;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IResponseConfigure {
	void config(HttpServletRequest request, HttpServletResponse response);
}
