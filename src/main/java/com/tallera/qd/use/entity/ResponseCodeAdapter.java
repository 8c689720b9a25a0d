/*
 * A singleton two-way lookup between framework response codes and a caller's own levels. The
 * static block preloads SUCCESS→1, FAIL→0 and UNAUTHORIZED→-1. map fills both directions, and the
 * convert methods return null for a code with no entry.
 */
package com.tallera.qd.use.entity;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 错误码转化 !<br/>
 * 如果用户实现的错误码的错误级别已经有了自己的一套定义,或者说根本就不是Qd Framework 的错误级别定义,需要转化为我们的.<br/>
 */
public final class ResponseCodeAdapter {

    private static final ResponseCodeAdapter me = new ResponseCodeAdapter();

    public static ResponseCodeAdapter me() {
        return me;
    }


    /**
     * qd errcode ===> user errcode
     */
    private final Map<Integer, Integer> systemToNative = new HashMap<>();
    /**
     * user errcode ===> qd errcode
     */
    private final Map<Integer, Integer> nativeToSystem = new HashMap<>();

    static {
        // This runs after me is assigned, because static initializers execute in source order and
        // the maps are instance fields created with me.
        me.map(ResponseCode.SUCCESS.getCode(), 1);
        me.map(ResponseCode.FAIL.getCode(), 0);
        me.map(ResponseCode.UNAUTHORIZED.getCode(), -1);
    }

    /**
     * The first mapping wins in each direction. After the static block, map(SUCCESS, 5) leaves
     * SUCCESS→1 unchanged but adds 5→SUCCESS to the reverse map.
     */
    public void map(Integer system, Integer nativeLevel) {
        if (!systemToNative.containsKey(system)) {
            systemToNative.put(system, nativeLevel);
        }
        if (!nativeToSystem.containsKey(nativeLevel)) {
            nativeToSystem.put(nativeLevel, system);
        }
    }

    public Integer convertNativeToSystem(Integer level) {
        return nativeToSystem.get(level);
    }

    public Integer convertSystemToNative(Integer level) {
        return systemToNative.get(level);
    }

    /**
     * Returns the framework codes that have a reverse entry, copied into a new set with duplicates
     * collapsed; the order follows HashMap iteration.
     */
    public Set<Integer> getSupported() {
        return new LinkedHashSet<>(nativeToSystem.values());
    }
}
