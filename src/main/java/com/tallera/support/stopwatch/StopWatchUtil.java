/*
 * Runs a block once and logs its wall-clock time in milliseconds to the console; the block's
 * return value is discarded.
 */
package com.tallera.support.stopwatch;

import cn.hutool.core.lang.Console;

import java.util.concurrent.Callable;

/**
 * 代码块执行小工具
 */
public final class StopWatchUtil {
    private StopWatchUtil() {
    }

    public static <R> void time(Callable<R> call) {
        long startTime = System.currentTimeMillis();
        try {
            call.call();
        } catch (Exception e) {
            // The exception is logged and swallowed, so the elapsed time is still reported when
            // the block fails.
            Console.error(e, "发生错误!");
        }
        long elapsed = System.currentTimeMillis() - startTime;
        Console.log("this method invoked in {} ms.", elapsed);
    }
}
