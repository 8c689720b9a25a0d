/*
 * Registers up to three security filters on the servlet context at startup: an XSS filter, a
 * low-risk inspection filter and the authorization filter. Each of the first two is switched on by
 * a context init parameter ending in "enable" under its own prefix, for example
 * kanq.security.xss.enable=true. Both are mapped to every path and dispatcher type ahead of
 * web.xml filters. The authorization step delegates to AuthorizeKanqWebApplicationInitializer,
 * which applies its own enable check.
 */
package com.tallera.extend.servlet;

import cn.hutool.core.util.StringUtil;

import com.tallera.extend.servlet.authorize.AuthorizeKanqWebApplicationInitializer;
import com.tallera.extend.servlet.security.LowRiskInspectFilter;
import com.tallera.extend.servlet.security.xss.XssFilter;

import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.WebApplicationInitializer;

/**
 * 注册基础 Filter，参数通过带前缀的 context init parameter 配置
 */
@SuppressWarnings("AlibabaClassNamingShouldBeCamel")
public class KanqBasicFilterInjectWebApplicationInitializer implements WebApplicationInitializer {
    private static final Logger LOG = LoggerFactory.getLogger(KanqBasicFilterInjectWebApplicationInitializer.class);

    @Override
    public void onStartup(ServletContext servletContext) throws ServletException {
        LOG.debug("###[Kanq-Basic-Filter] begin inject Filter: ");
        // Programmatic filter mappings run in the order they are added, so this call order puts
        // the XSS filter before the low-risk filter and both before the authorization filter.
        xssFilter(servletContext);
        lowRiskInspectFilter(servletContext);
        authorizeFilter(servletContext);
    }

    /**
     * Xss 防御器
     */
    private void xssFilter(ServletContext servletContext) {
        String prefix = "kanq.security.xss.";
        // A missing parameter yields null, which equalsIgnoreCase rejects, so the filter stays off
        // unless the value is true in any letter case.
        if (!"true".equalsIgnoreCase(servletContext.getInitParameter(prefix + "enable"))) {
            return;
        }
        LOG.debug("### Begin to load xssFilter");

        // 如果已存在同名的Filter，则添加失败，返回null
        FilterRegistration.Dynamic filter = servletContext.addFilter("kqSecurityXssFilter", XssFilter.class);
        if (filter == null) {
            LOG.warn("WARNING: In a Servlet 3.0+ application, you should not define a 'kqSecurityXssFilter' in web.xml.");
            return;
        }

        // Optional settings are copied only when non-empty, so the filter sees an absent parameter
        // rather than an empty string; for example kanq.security.xss.deny becomes the filter's
        // deny parameter.
        if (StringUtil.isNotEmpty(servletContext.getInitParameter(prefix + "excludedPages"))) {
            filter.setInitParameter("excludedPages", servletContext.getInitParameter(prefix + "excludedPages"));
        }
        if (StringUtil.isNotEmpty(servletContext.getInitParameter(prefix + "allow"))) {
            filter.setInitParameter("allow", servletContext.getInitParameter(prefix + "allow"));
        }
        if (StringUtil.isNotEmpty(servletContext.getInitParameter(prefix + "deny"))) {
            filter.setInitParameter("deny", servletContext.getInitParameter(prefix + "deny"));
        }

        filter.setAsyncSupported(true);
        // isMatchAfter false places this mapping before filters declared in web.xml, and allOf
        // covers requests, forwards, includes, errors and async dispatches.
        filter.addMappingForUrlPatterns(EnumSet.allOf(DispatcherType.class), false, "/*");
    }

    /**
     * 注册 LowRiskInspectFilter
     */
    private void lowRiskInspectFilter(ServletContext servletContext) {
        String prefix = "kanq.security.lowrisk.";
        if (!"true".equalsIgnoreCase(servletContext.getInitParameter(prefix + "enable"))) {
            return;
        }
        LOG.debug("### Begin to load lowRiskInspectFilter");

        FilterRegistration.Dynamic filter = servletContext.addFilter("kqSecurityLowRiskInspectFilter", LowRiskInspectFilter.class);
        if (filter == null) {
            LOG.warn("WARNING: In a Servlet 3.0+ application, you should not define a 'kqSecurityLowRiskInspectFilter' in web.xml.");
            return;
        }

        filter.setAsyncSupported(true);
        filter.addMappingForUrlPatterns(EnumSet.allOf(DispatcherType.class), false, "/*");
    }

    /**
     * Authorize 相关代码默认禁用
     */
    private void authorizeFilter(ServletContext servletContext) throws ServletException {
        LOG.debug("### Begin to load authorizeFilter");
        new AuthorizeKanqWebApplicationInitializer().onStartup(servletContext);
    }
}
