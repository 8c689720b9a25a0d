package com.tallera.extend.webservice.proxy;

/**
 * WebService 调用架构代码说明
 * 封装了三方的 WebService接口 的 Java 调用方式
 * 
 * 本package下面的就是WebService框架的代码
 *
 */
class Introduce {

}
