package com.tallera.support.stopwatch;

/**
 * 计时器
 * <p>
 * 可以通过 {@link StopWatchUtil} 来执行计时功能
 */
class Introduce {
}
