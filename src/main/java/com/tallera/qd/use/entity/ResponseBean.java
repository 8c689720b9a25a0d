/*
 * A serializable response envelope holding a code, a message and a payload. A new bean starts as
 * SUCCESS with the message "success", and the Throwable form switches it to FAIL. Setters return
 * the bean itself, so calls can be chained after any of factory.
 */
package com.tallera.qd.use.entity;

import cn.hutool.core.convert.Convert;

import java.io.Serializable;

/**
 * 返回值bean
 */
public class ResponseBean<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * NO_PERMISSION and NO_LOGIN share the UNAUTHORIZED code, so a receiver cannot tell the two
     * cases apart by code alone.
     */
    public static final int NO_PERMISSION = ResponseCode.UNAUTHORIZED.getCode();
    public static final int NO_LOGIN = ResponseCode.UNAUTHORIZED.getCode();
    public static final int FAIL = ResponseCode.FAIL.getCode();
    public static final int SUCCESS = ResponseCode.SUCCESS.getCode();

    /**
     * 消息
     */
    private String msg = "success";
    /**
     * 错误码
     */
    private int code = SUCCESS;
    /**
     * 返回内容
     */
    private T data;


    protected ResponseBean() {
    }

    protected ResponseBean(T data) {
        this.data = data;
    }

    protected ResponseBean(Throwable e) {
        // Throwable.toString normally prefixes the class name, but FriendlyException overrides it,
        // so its message arrives bare.
        this.msg = e.toString();
        this.code = FAIL;
    }


    /**
     * 初始化一个新创建的ResponseBean对象，使其表示一个空消息。
     */
    public static <T> ResponseBean<T> of() {
        return new ResponseBean<T>();
    }

    /**
     * 初始化一个新创建的ResponseBean对象
     *
     * @param data 返回内容
     */
    public static <T> ResponseBean<T> of(T data) {
        return new ResponseBean<T>(data);
    }


    /**
     * 返回错误消息
     *
     * @return 携带错误消息的ResponseBean
     */
    public static <T> ResponseBean<T> of(Throwable e) {
        return new ResponseBean<T>(e);
    }

    public String getMsg() {
        return msg;
    }

    public ResponseBean<T> setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public int getCode() {
        return code;
    }

    public ResponseBean<T> setCode(int code) {
        this.code = code;
        return this;
    }

    public T getData() {
        return data;
    }

    public ResponseBean<T> setData(T data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("class [");
        sb.append(getClass().getSimpleName()).append("]");
        sb.append("; code=").append(code);
        sb.append("; msg=").append(msg);
        // Null data is printed as an empty string rather than "null".
        sb.append("; data=").append(Convert.toStr(data,""));
        return sb.toString();
    }

}
