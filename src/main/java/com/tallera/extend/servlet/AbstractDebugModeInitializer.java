/*
 * Registers debugging aids on the servlet context at startup, controlled by two flags that a
 * concrete subclass must set before onStartup runs. When the Druid flag is on, the static helper
 * adds the Druid monitoring servlet and its request-statistics filter. When the hot-deploy flag is
 * on, an InitDebugServlet holding this initializer is added. Both flags default to false, so a
 * subclass that leaves them alone registers nothing.
 */
package com.tallera.extend.servlet;

import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;

import org.springframework.core.annotation.Order;
import org.springframework.web.WebApplicationInitializer;

/**
 * 调试模式下 需要开启的一些工具项
 */
@Order(100)
abstract class AbstractDebugModeInitializer implements WebApplicationInitializer {
    protected boolean startDruidStat = false;
    protected boolean startMybatisHotDeploy = false;

    protected AbstractDebugModeInitializer() {
    }

    @Override
    public void onStartup(ServletContext servletContext) throws ServletException {
        if (startDruidStat) {
            startDruidStat(servletContext);
        }
        if (startMybatisHotDeploy) {
            // Load-on-startup 1 makes the container create and initialize the servlet at
            // deployment rather than on its first request.
            servletContext.addServlet("InitDebugServlet", new InitDebugServlet(this)).setLoadOnStartup(1);
        }
    }

    /**
     * Static so it can be called without an instance; the servlet and filter are named by
     * class-name strings, so the container resolves the Druid classes only when they are
     * registered.
     */
    public static void startDruidStat(final ServletContext servletContext) {
        /**
         * 注入druid监控台,/druid/ 即可访问
         */
        // 使用手动注册的方式
        ServletRegistration.Dynamic druidServletDynamic = servletContext.addServlet("DruidStatView", "com.alibaba.druid.support.http.StatViewServlet");
        druidServletDynamic.addMapping("/druid/*");

        FilterRegistration.Dynamic druidFilterDynamic = servletContext.addFilter("druidWebStatFilter", "com.alibaba.druid.support.http.WebStatFilter");
        EnumSet<DispatcherType> dispatcherTypes = EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD);
        // isMatchAfter true places this mapping after filters declared in web.xml; the filter
        // covers every path for direct requests and forwards, but not for includes, errors or
        // async dispatches.
        druidFilterDynamic.addMappingForUrlPatterns(dispatcherTypes, true, "/*");
        druidFilterDynamic.setInitParameter("exclusions", "*.action,*.do");
        druidFilterDynamic.setInitParameter("principalSessionName", "sessionInfo");
        druidFilterDynamic.setInitParameter("profileEnable", "true");
    }
}
