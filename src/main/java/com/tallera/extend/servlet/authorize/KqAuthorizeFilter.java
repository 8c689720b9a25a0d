/*
 * Servlet filter that lets a request through only while a licence check succeeds. initFilterBean
 * reads the licence key and builds an IKanqAuthenticater from the filter parameters. On each
 * request, doFilterInternal asks that authenticater whether to re-check, calls licVerify when the
 * answer is yes and stores the outcome in isAuthorized, and otherwise reuses the stored outcome.
 * Rejected requests receive either a JSON no-permission body or a short HTML page from
 * responseUnAuthorize.
 */
package com.tallera.extend.servlet.authorize;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.exceptions.UtilException;
import cn.hutool.core.util.ClassLoaderUtil;
import cn.hutool.core.util.ClassUtilExtend;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.ReflectUtil;

import com.tallera.extend.servlet.OncePerRequestFilter;
import com.tallera.qd.use.entity.ResponseBean;
import com.tallera.support.util.HtmlUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 授权验证
 */
@Deprecated
public class KqAuthorizeFilter extends OncePerRequestFilter {
    public static final String KEY_LICENCEKEY_INIT_PARAMETER = "licenceKey";
    public static final String KEY_LICENCE_AUTHENTICATE_CHECK_TYPE = "authenticateCheckType";
    public static final String KEY_LICENCE_AUTHENTICATE_CONSTRUCTOR_PARAMS = "authenticateConstructorParams";

    private static final Logger LOG = LoggerFactory.getLogger(KqAuthorizeFilter.class);
    //====================================================================================================
    // 校验规则
    /**
     * 最近一次校验的结果，不需要重新验证的请求直接使用该结果
     */
    private volatile boolean isAuthorized = false;
    /**
     * licence key
     */
    private int licenceKey = Integer.MIN_VALUE;
    /**
     * 检查的周期，就是每隔多少次检测一次权限：1、定时检测，比如每隔10000次检测一次 2、例如指定接口才检测
     * 具体参数含义参见实现类
     */
    private IKanqAuthenticater kanqAuthenticater;

    @Override
    protected void doFilterInternal(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        if (kanqAuthenticater.needAuthenticate(req, res)) {
            LOG.debug("### begin validate authorize by KANQ for [ {} ]", ((HttpServletRequest) req).getRequestURI());

            if (licVerify()) {
                isAuthorized = true;
                chain.doFilter(req, res);
            } else {
                // Storing false means all following unchecked requests are rejected until a later
                // check succeeds.
                isAuthorized = false;

                responseUnAuthorize((HttpServletRequest) req, (HttpServletResponse) res);
            }
        } else {
            if (!isAuthorized) {
                responseUnAuthorize((HttpServletRequest) req, (HttpServletResponse) res);
            } else {
                chain.doFilter(req, res);
            }
        }
    }

    /**
     * 通过反射调用其授权验证的方法
     */
    private static final Object checkLicenceMethodLock = new Object();
    /**
     * Cached after the first lookup so later calls skip the reflective search; a fresh KanqLic
     * instance is still created for every verification.
     */
    private Method checkLicenceMethod = null;

    private boolean licVerify() {
        final String cls = "com.kqgeo.KanqLic";
        // A missing class throws UtilException instead of returning false, so the failure
        // propagates out of doFilterInternal.
        if (!ClassLoaderUtil.isPresent(cls)) {
            throw new UtilException("确保 KqgeoListener.jar 位于classpath之下");
        }

        Object lic = ClassUtilExtend.newInstance(cls);
        if (ObjectUtil.isNull(checkLicenceMethod)) {
            synchronized (checkLicenceMethodLock) {
                checkLicenceMethod = ReflectUtil.getMethod(lic.getClass(), "CheckLicence", String.class, int.class, boolean.class);
            }
        }

        // CheckLicence receives the file name KanqGIS.lic, the configured key and false, and its
        // Boolean result becomes the verification outcome.
        return (Boolean) ReflectUtil.invoke(lic, checkLicenceMethod, "KanqGIS.lic", licenceKey, false);
    }

    private void responseUnAuthorize(final HttpServletRequest request, final HttpServletResponse response) {
        final String result = "授权无效，请检查服务端授权文件是否存在或授权是否过期！";
        LOG.warn("###[KANQ Lic] {} {} {}", DateUtil.now(), result, System.lineSeparator());

        // Ajax requests get a JSON body carrying the NO_PERMISSION code, and all other requests
        // get a small HTML page.
        if (HtmlUtils.isAjaxRequest(request)) {
            HtmlUtils.writerJson(response, ResponseBean.of().setCode(ResponseBean.NO_PERMISSION).setMsg("授权无效"));
        } else {
            try {
                OutputStream out = response.getOutputStream();
                // The writer encodes in UTF-8 to match the meta tag, and closing it also closes
                // the response output stream.
                PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)));
                pw.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
                pw.println("<HTML><HEAD><TITLE>授权无效</TITLE></HEAD><BODY>");
                pw.println("授权无效，请检查服务端授权文件是否存在或授权是否过期！");
                pw.println("</BODY></HTML>");
                pw.flush();
                pw.close();
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    @Override
    protected void initFilterBean() {
        String licenceKeyStr = getFilterConfig().getInitParameter(KEY_LICENCEKEY_INIT_PARAMETER);
        // The licence key must be a decimal integer; a missing or non-numeric value makes parseInt
        // throw NumberFormatException and filter initialization fails.
        this.licenceKey = Integer.parseInt(licenceKeyStr);

        String authenticateType = getFilterConfig().getInitParameter(KEY_LICENCE_AUTHENTICATE_CHECK_TYPE);
        String constructorParam = getFilterConfig().getInitParameter(KEY_LICENCE_AUTHENTICATE_CONSTRUCTOR_PARAMS);
        // The check type and constructor parameter go to the Builder; for example, period with 100
        // re-checks on the first request and on every 100th request after it.
        this.kanqAuthenticater = IKanqAuthenticater.Builder.getInstance((authenticateType), constructorParam);
    }
}
