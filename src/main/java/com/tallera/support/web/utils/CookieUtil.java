package com.tallera.support.web.utils;

/**
 * cookie工具类
 */
public class CookieUtil {
}
