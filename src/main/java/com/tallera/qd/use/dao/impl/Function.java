package com.tallera.qd.use.dao.impl;

/**
 * <p>
 * 函数式接口
 * </p>
 *
 */
interface Function<F, T> {
    /**
     * Single-method callback run by commonDbOperate while the session is open. This is a
     * package-private type, not java.util.function.Function.
     */
    T apply(F context);
}
