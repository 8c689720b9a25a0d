/*
 * Defines when the authorization filter must re-check its licence, with a factory that builds one
 * of three strategies from a type string and a raw parameter. The all-requests strategy checks
 * every time, and the period strategy checks on a rolling request count. The special strategy
 * checks only when the request URI ends with a listed suffix. KqAuthorizeFilter calls
 * needAuthenticate on each request and reuses its previous result when this returns false.
 */
package com.tallera.extend.servlet.authorize;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StringUtil;

import com.tallera.qd.use.entity.FriendlyException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KANQ 服务端授权验证 验证规则记载类 例如每隔若干次验证、只在某些页面进行验证
 */
@SuppressWarnings("AlibabaAbstractClassShouldStartWithAbstractNaming")
interface IKanqAuthenticater {
    String TYPE_PERIOD = "period";
    String TYPE_SPECIAL = "special";
    String TYPE_ALL = "all";

    /**
     * 是否需要进行校验
     */
    boolean needAuthenticate(ServletRequest req, ServletResponse res);

    static class Builder {
        private Builder() {
        }

        public static IKanqAuthenticater getInstance(String type, Object constructorParam) {
            // The type must match one of the constants exactly; a null type makes the switch throw
            // NullPointerException, and any other string throws FriendlyException.
            switch (type) {
                case TYPE_ALL:
                    return new KanqAuthenticaterForAllRequest();
                case TYPE_PERIOD:
                    return new KanqAuthenticaterPeriod(Convert.toInt(constructorParam));
                case TYPE_SPECIAL:
                    String constructorParamStr = Convert.toStr(constructorParam);
                    // The special parameter is split on commas and semicolons into URI suffixes,
                    // so "login.do,index.jsp" gives two suffixes.
                    String[] paramsArr = StringUtil.tokenizeToStringArray(constructorParamStr, ",;");

                    return new KanqAuthenticaterJustInSpecialRequest(Arrays.asList(paramsArr));
                default:
                    throw FriendlyException.of("unkown KanqAuthenticater type [ {} ]. just support [period, special]");
            }
        }
    }

    /**
     * 每 nInterval 次检查License
     */
    static class KanqAuthenticaterPeriod implements IKanqAuthenticater {
        /**
         * Starting at -1 makes the first increment return 0, so the very first request is checked.
         */
        private final AtomicInteger nCounter = new AtomicInteger(-1);
        private int nInterval = 10000;

        public KanqAuthenticaterPeriod(int nInterval) {
            // Only intervals up to 10000 replace the default, so 500 is kept while 20000 leaves
            // 10000.
            if (nInterval <= this.nInterval) {
                this.nInterval = nInterval;
            }
        }

        public KanqAuthenticaterPeriod(String nIntervalStr) {
            this(Convert.toInt(nIntervalStr, 10000));
        }

        private static Logger LOG = LoggerFactory.getLogger(KanqAuthenticaterPeriod.class);

        @Override
        public boolean needAuthenticate(ServletRequest req, ServletResponse res) {
            LOG.debug("### begin the [{}] times needAuthenticate test", getRequestCount());

            // With nInterval 3 the counter reaches 0, 1, 2, 3 on successive calls, giving
            // remainders 0, 1, 2, 0, so requests one and four are checked.
            int nRemainder = nCounter.incrementAndGet() % nInterval;

            return nRemainder == 0;
        }

        public int getRequestCount() {
            return nCounter.get();
        }
    }

    /**
     * 仅请求URL以指定内容结尾时，才进行授权验证
     */
    static class KanqAuthenticaterJustInSpecialRequest implements IKanqAuthenticater {
        private static Logger LOG = LoggerFactory.getLogger(KanqAuthenticaterJustInSpecialRequest.class);
        private final List<String> specialRequestUrlGroup;

        public KanqAuthenticaterJustInSpecialRequest(List<String> specialRequestUrlGroup) {
            Assert.notEmpty(specialRequestUrlGroup);

            this.specialRequestUrlGroup = specialRequestUrlGroup;
        }

        @Override
        public boolean needAuthenticate(ServletRequest req, ServletResponse res) {
            String requestURI = ((HttpServletRequest) req).getRequestURI();
            for (String specialRequestUrl : specialRequestUrlGroup) {
                // Matching is by suffix of the request path without its query string, so an entry
                // login.do matches /app/user/login.do.
                if (requestURI.endsWith(specialRequestUrl)) {
                    LOG.debug("### current request [ {} ] matched [ {} ], so we need authenticate.", requestURI, getLoginRequestUrl());
                    return true;
                }
            }

            return false;
        }

        public List<String> getLoginRequestUrl() {
            return Collections.unmodifiableList(specialRequestUrlGroup);
        }
    }

    /**
     * 全部请求都需要认证
     */
    static class KanqAuthenticaterForAllRequest implements IKanqAuthenticater {
        @Override
        public boolean needAuthenticate(ServletRequest req, ServletResponse res) {
            return true;
        }
    }
}
