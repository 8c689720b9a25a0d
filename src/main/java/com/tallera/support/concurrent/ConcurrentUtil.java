/*
 * Static helpers for concurrent work. Batch task runs and ranged downloads pass straight to
 * ConcurrentOperater and MultiThreadDownloader, and a timed call runs one task with a deadline.
 * The rest cover named daemon thread factories, pool shutdown at exit and timestamped console
 * output.
 */
package com.tallera.support.concurrent;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.lang.Console;
import cn.hutool.core.thread.ThreadUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <h1>
 * 常用并发工具类
 * </h1>
 * 
 * <ul>
 * <li>java并发基础</li>
 * <li>常用系统级技术点：多线程下载</li>
 * <li>编程技巧：多子项同时检验</li>
 * <li>其他：按照结果分批必须先收集后分批处理</li>
 * </ul>
 * 
 */
public class ConcurrentUtil {

    private static final Logger LOG = LoggerFactory.getLogger(ConcurrentUtil.class);

    private ConcurrentUtil() {
        // do nothing
    }

    /**
     * 多线程分组下载远程资源
     * 
     * @param urlLocation 资源定位
     * @param filePath 本地文件
     * @param taskNum 分组数量
     */
    public static void downloadRemoteFile(String urlLocation, String filePath, int taskNum) {
        MultiThreadDownloader.download(urlLocation, filePath, taskNum);
    }

    /**
     * 批量并发执行任务
     * 
     * @param callGroup 任务列表
     * @return
     */
    @SafeVarargs
    public static <T> List<Result<T>> batchOperate(Callable<Result<T>>... callGroup) {
        // Results come back in completion order; failed tasks are logged and left out rather than
        // thrown.
        return ConcurrentOperater.me().operate(Arrays.asList(callGroup));
    }

    /**
     * 简单的输出
     * 
     * @param template
     * @param params
     */
    public static void print(String template, Object... params) {
        // Adds the current seconds and milliseconds as the last argument for the extra
        // placeholder. Example: print("x {}", 1) at 10:20:07.045 logs x 1 | [ 07045 ].
        Object[] dest = new Object[params.length + 1];
        System.arraycopy(params, 0, dest, 0, params.length);
        dest[params.length] = DateTime.now().toString("ssSSS");
        Console.log(template + " | [ {} ]", dest);
    }

    /**
     * 输出当前线程信息
     */
    public static void printCurrentThreadInfo() {
        Thread currentThread = Thread.currentThread();
        Console.log("###[LQ] current Thread[ {} ]", currentThread.getName());
    }

    /**
     * 获得默认的线程工厂
     * 
     * @param prefix
     * @return
     */
    public static ThreadFactory getDefaultThreadFactory(String prefix) {
        // Threads are daemons, so they do not keep the JVM alive, and exceptions escaping them are
        // logged by the handler below.
        return ThreadUtil.newNamedThreadFactory(prefix, null, true, ThreadPoolUncaughtExceptionHandler.INSTANCE);
    }

    /**
     * 线程池默认的异常处理器
     * 
     */
    private static class ThreadPoolUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        static final Thread.UncaughtExceptionHandler INSTANCE = new ThreadPoolUncaughtExceptionHandler();

        @Override
        public void uncaughtException(Thread t, Throwable ex) {
            LOG.error("###[Concurrent] the thread [ {} ] occur exception [ {} ]", t.getName(), ex);
        }
    }

    /**
     * 在限定时间内执行任务，超时返回null
     * 
     * @param call
     * @param timeout
     * @param timeunit
     */
    public static <T> T executeMostlyXTime(Callable<T> call, long timeout, TimeUnit timeunit) {
        // Returns null on timeout, so a null result cannot tell a timeout from a task that
        // returned null; a task failure is rethrown as a runtime exception.
        Future<T> future = ThreadUtil.execAsync(call);
        T result = null;
        try {
            result = future.get(timeout, timeunit);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and stops the task before failing.
            Thread.currentThread().interrupt();
            future.cancel(true);
            throw ExceptionUtil.wrapRuntime(e);
        } catch (ExecutionException e) {
            throw ExceptionUtil.wrapRuntime(e);
        } catch (TimeoutException e) {
            // The task is cancelled so it does not keep a pool thread.
            future.cancel(true);
            result = null;
        }
        return result;
    }
    
    

    /**
* 
* 必须要关闭线程池，exitHook
* @param es
* @param timeoutSeconds
*/
    public static void makesureShutdown(final ExecutorService es, final long timeoutSeconds) {
        // Each call adds a new hook. At exit the pool stops taking tasks and the hook waits at
        // most timeoutSeconds; tasks still running after that are left as they are.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                es.shutdown();
                try {
                    es.awaitTermination(timeoutSeconds, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    LOG.error(e.getMessage(), e);
                    throw ExceptionUtil.wrapRuntime(e);
                }
            }
        });
    }
    
    static void printCurrentTime() {
        // Prints the current local date and time to the console.
        Console.log("{}", DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
    }

}
