/*
 * A ResponseBean for web-service replies, built through static of factories that match the three
 * parent constructors: empty, with data, or from an exception. The constructors stay protected so
 * subclasses can reuse them.
 */
package com.tallera.extend.webservice;

import com.tallera.qd.use.entity.ResponseBean;

/**
 * 封装webService的返回对象
 *
 * @param <T>
 */
public class WebServiceResponse<T> extends ResponseBean<T> {

    private static final long serialVersionUID = 1L;

    protected WebServiceResponse() {
    }

    protected WebServiceResponse(T data) {
        super(data);
    }

    protected WebServiceResponse(Throwable e) {
        super(e);
    }

    public static <T> WebServiceResponse<T> of() {
        return new WebServiceResponse<>();
    }

    public static <T> WebServiceResponse<T> of(T data) {
        return new WebServiceResponse<>(data);
    }

    /**
     * 根据异常  封装异常信息到实体中
     */
    public static <T> WebServiceResponse<T> of(Throwable e) {
        return new WebServiceResponse<>(e);
    }
}
