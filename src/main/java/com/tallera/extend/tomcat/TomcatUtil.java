/*
 * Registers Tomcat's ExpiresFilter under the name ExpiresFilter for every request-dispatched URL.
 * It uses default rules for image, text and application types, which callers can add to or
 * override by key.
 */
package com.tallera.extend.tomcat;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;

import org.apache.catalina.filters.ExpiresFilter;

public final class TomcatUtil {

	/**
	 * 注入过滤器ExpiresFilter  用于控制浏览器对资源的缓存
	 * @param  servletContext
	 *         当前应用的servletContext
	 *
	 * @param  filterInitParameters
	 *          额外的过滤器参数  会覆盖同名的默认参数
	 */
	public static void injectExpiresFilter(ServletContext servletContext, Map<String, String> filterInitParameters){
		FilterRegistration.Dynamic filterRegistration = servletContext.addFilter("ExpiresFilter", ExpiresFilter.class);
		if (filterRegistration == null) {
			/**
			 * null表示过滤器已经存在
			 */
			throw new IllegalStateException("Duplicate Filter registration for 'ExpiresFilter'. Check to ensure " +
					"the Filter is only configured once.");
		}

		Map<String, String> initParameters = new HashMap<String, String>();
		// A1 is the mod_expires short form for one second after access, so browsers may reuse
		// these responses only briefly.
		initParameters.put("ExpiresByType image", "A1");
		initParameters.put("ExpiresByType text", "A1");
		initParameters.put("ExpiresByType application", "A1");
		initParameters.put("ExpiresByType text/html", "A1");
		initParameters.put("ExpiresByType image/gif", "A1");
		if(null != filterInitParameters && filterInitParameters.size() > 0){
			initParameters.putAll(filterInitParameters);
		}
		filterRegistration.setInitParameters(initParameters);
		// isMatchAfter false places this mapping ahead of filter mappings declared in web.xml;
		// only REQUEST dispatches are filtered, not forwards or includes.
		filterRegistration.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), false, "/*");
	}
}
