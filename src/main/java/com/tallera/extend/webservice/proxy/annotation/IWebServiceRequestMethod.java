package com.tallera.extend.webservice.proxy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 对应到 WebService 请求方法具体细节
 *
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IWebServiceRequestMethod {

    /**
     * 入参 服务的调用地址
     * 该字段 会覆盖类上面的 url 写法
     * 值可用占位符
     * 优先使用的是方法上的 url, 如果方法上没有该属性，就取类的这个属性
     * @return
     */
    String url() default "";

    /**
     * 服务名
     * 值可用占位符
     * @return
     */
    String serviceName() default "";

    /**
     * 入参 namespaceURI
     * 值可用占位符
     * @return
     */
    String namespaceURI() default "";
}
