package com.tallera.support.constant;

/**
 * 常量接口的公共父接口
 */
public interface BaseConstants {

}
