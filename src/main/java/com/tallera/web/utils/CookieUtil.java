package com.tallera.web.utils;

/**
 * cookie工具类
 */
public class CookieUtil extends com.tallera.support.web.utils.CookieUtil {
}
