/*
 * Token contract: produce and check a value, and report the app name, start time and valid days.
 */
package com.tallera.support.token;

import java.util.Date;

/**
 * 简单的令牌生成类
 */
public interface Token<T> {

    // 永久合法的时间长度标识
    int LEGAL_FOREVER_TIME = -1;

    T generate();

    boolean validate(T token);

    Date getStartTime();

    int getLegallyDays();

    String getAppName();
}
