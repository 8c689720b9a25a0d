package com.tallera.extend.webservice.proxy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 标注 WebService 请求接口类
 *
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Component // 这么标记，会被spring治理
public @interface IWebServiceRequest {
    String value() default "";

    /**
     * 服务的调用地址, 而不是wdsl文件的地址
     * 值可用占位符
     * 优先使用的是方法上的 url, 如果方法上没有该属性，就取类的这个属性
     * @return
     * @see IWebServiceRequestMethod#url()
     */
    String url() default "";
}
