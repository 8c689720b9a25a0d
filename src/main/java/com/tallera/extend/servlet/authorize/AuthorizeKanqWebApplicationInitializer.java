/*
 * Conditionally registers KqAuthorizeFilter from context init parameters under the kanq.authorize.
 * prefix. onStartup first asks isEnableAuthorize, which requires the enable flag, the
 * com.kqgeo.KanqLic class on the classpath and a container major version above 2. Only then is the
 * filter added, given its licence key, check type and constructor parameters, and mapped to the
 * configured URL patterns.
 */
package com.tallera.extend.servlet.authorize;

import cn.hutool.core.util.ClassLoaderUtil;
import cn.hutool.core.util.StringUtil;

import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通过 ServletContext 动态注册 kanq 授权 Filter，而不是通过 web.xml 方式注册。
 * 若已有 web.xml 方式，请参照本类显式注册 kanq Filter
 */
@Deprecated
public class AuthorizeKanqWebApplicationInitializer {
    private static final String PREFIX = "kanq.authorize.";
    private static final Logger LOG = LoggerFactory.getLogger(AuthorizeKanqWebApplicationInitializer.class);

    public void onStartup(ServletContext servletContext) throws ServletException {
        if (!isEnableAuthorize(servletContext)) {
            return;
        }

        // addFilter returns null when a filter with this name already exists, for instance from
        // web.xml, and the existing one is then left untouched.
        FilterRegistration.Dynamic filter = servletContext.addFilter("kqAuthorizeFilter", KqAuthorizeFilter.class);
        if (filter == null) {
            LOG.warn("WARNING: In a Servlet 3.0+ application, you should not define a 'KqFilter' in web.xml.");
            return;
        }

        // Each filter parameter is read from the context parameter of the same name with the
        // prefix, for example kanq.authorize.licenceKey feeds licenceKey.
        filter.setInitParameter(KqAuthorizeFilter.KEY_LICENCEKEY_INIT_PARAMETER, servletContext.getInitParameter(PREFIX + KqAuthorizeFilter.KEY_LICENCEKEY_INIT_PARAMETER));
        filter.setInitParameter(KqAuthorizeFilter.KEY_LICENCE_AUTHENTICATE_CHECK_TYPE, servletContext.getInitParameter(PREFIX + KqAuthorizeFilter.KEY_LICENCE_AUTHENTICATE_CHECK_TYPE));
        filter.setInitParameter(KqAuthorizeFilter.KEY_LICENCE_AUTHENTICATE_CONSTRUCTOR_PARAMS, servletContext.getInitParameter(PREFIX + KqAuthorizeFilter.KEY_LICENCE_AUTHENTICATE_CONSTRUCTOR_PARAMS));

        filter.setAsyncSupported(true);

        String urlPatternsString = servletContext.getInitParameter(PREFIX + "urlPatterns");
        String[] urlPatterns = StringUtil.isEmpty(urlPatternsString)
                ? new String[]{"/*"}
                : StringUtil.tokenizeToStringArray(urlPatternsString, ",;");

        filter.addMappingForUrlPatterns(EnumSet.allOf(DispatcherType.class), false, urlPatterns);
    }

    private boolean isEnableAuthorize(ServletContext servletContext) {
        boolean isEnable = "true".equalsIgnoreCase(servletContext.getInitParameter(PREFIX + "enable"));
        String licenceKey = servletContext.getInitParameter(PREFIX + "licenceKey");

        LOG.debug("### kanq authorize enable ? : [ {} ], the licenceKey is configured ? [ {} ]", isEnable, StringUtil.isNotEmpty(licenceKey));
        // A missing key only logs a warning here and does not by itself stop registration.
        if (isEnable && StringUtil.isEmpty(licenceKey)) {
            LOG.warn("### forget config the licenceKey or does not need authorize ?");
        }
        /**
         * 必须有 com.kqgeo.KanqLic 类、已启用且运行于 Servlet 3.x 以上
         */
        boolean kanqLicOnClasspath = ClassLoaderUtil.isPresent("com.kqgeo.KanqLic");

        boolean isServlet3X = (servletContext.getMajorVersion() > 2) && (servletContext.getEffectiveMajorVersion() >= 2);

        return kanqLicOnClasspath && isEnable && isServlet3X;
    }
}
