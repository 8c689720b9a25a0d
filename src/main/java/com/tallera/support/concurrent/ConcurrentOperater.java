/*
 * Runs a batch of result-returning tasks on one shared pool of ten daemon threads and hands back
 * results as the tasks finish. The two list-returning operate methods wrap the third, passing an
 * editor that appends each result to a list. The third submits every task, waits for each one in
 * completion order and logs failures; when asked, it throws them together once all tasks are done.
 * The pool is created once with the singleton and is shut down by a JVM shutdown hook.
 */
package com.tallera.support.concurrent;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.lang.Editor;
import cn.hutool.core.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ConcurrentOperater {
    private static final Logger LOG = LoggerFactory.getLogger(ConcurrentOperater.class);

    private static final ConcurrentOperater INSTANCE = new ConcurrentOperater();

    private final ExecutorService es;

    private ConcurrentOperater() {
        ThreadFactory newNamedThreadFactory =
                ThreadUtil.newNamedThreadFactory("KANQ-Concurrent-BatchOperater", null, true,
                        ThreadPoolUncaughtExceptionHandler.INSTANCE);
        // At most ten threads run at once; further tasks queue until a thread frees up.
        es = Executors.newFixedThreadPool(10, newNamedThreadFactory);
        // Registers a hook that shuts the pool down at JVM exit, waiting up to five seconds.
        ConcurrentUtil.makesureShutdown(es, 5);
    }

    public static ConcurrentOperater me() {
        return INSTANCE;
    }

    /**
     * 批量并发执行任务
     * 
     * @param callList 任务汇总
     * @return
     */
    public <T> List<Result<T>> operate(List<Callable<Result<T>>> callList) {
        // Results are appended in completion order, not submission order, and a failed task adds
        // nothing, so the list can be shorter than callList. Appending needs no locking because
        // the editor is called only on the calling thread.
        final ArrayList<Result<T>> result = CollUtil.newArrayList();
        operate(callList, new Editor<Result<T>>() {
            @Override
            public Result<T> edit(Result<T> t) {
                result.add(t);
                return t;
            }
        }, false);
        return result;
    }

    /**
     * 批量并发执行任务
     * 
     * @param callList 任务汇总
     * @param throwExceptionWhenItemFail 当结果中有错误时是否抛出异常
     */
    public <T> List<Result<T>> operate(List<Callable<Result<T>>> callList, boolean throwExceptionWhenItemFail) {
        // Same as the one-argument form, but with true the call throws
        // ConcurrentTaskExecuteException after all tasks end if any of them failed.
        final ArrayList<Result<T>> result = CollUtil.newArrayList();
        operate(callList, new Editor<Result<T>>() {
            @Override
            public Result<T> edit(Result<T> t) {
                result.add(t);
                return t;
            }
        }, throwExceptionWhenItemFail);
        return result;
    }

    /**
     * 批量执行
     * 
     * @param callerList 任务列表
     * @param editor 函数式编程执行器
     * @param throwExceptionWhenItemFail 当结果中有错误时是否抛出异常
     */
    public <T> void operate(List<Callable<Result<T>>> callerList, Editor<Result<T>> editor,
            boolean throwExceptionWhenItemFail) {
        // A null or empty list returns at once without touching the pool.
        if (CollUtil.isEmpty(callerList)) {
            return;
        }
        CompletionService<Result<T>> cs = ThreadUtil.newCompletionService(es);
        for (Callable<Result<T>> caller : callerList) {
            cs.submit(caller);
        }
        List<Throwable> exceptions = CollectionUtil.newArrayList();
        int size = callerList.size();
        // Takes exactly one completed future per submitted task. A failing task still counts, so
        // the loop always ends after every task is done, unless the caller is interrupted.
        for (int i = 0; i < size; i++) {
            try {
                Result<T> result = cs.take().get();
                if (null != editor) {
                    editor.edit(result);
                }
            } catch (InterruptedException e) {
                // The caller was interrupted: the flag is restored and the wait ends.
                Thread.currentThread().interrupt();
                throw ExceptionUtil.wrapRuntime(e);
            } catch (ExecutionException e) {
                LOG.error(e.getMessage(), e);
                // Only the root cause is kept, so the thrown exception lists the underlying errors
                // rather than ExecutionException wrappers.
                exceptions.add(ExceptionUtil.getRootCause(e));
            }
        }
        if (throwExceptionWhenItemFail && CollectionUtil.isNotEmpty(exceptions)) {
            throw new ConcurrentTaskExecuteException("批量任务执行时候发生异常", exceptions);
        }
    }

    /**
     * Logs the thread name and message of an exception that escapes a pool thread.
     */
    private static class ThreadPoolUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        static final Thread.UncaughtExceptionHandler INSTANCE = new ThreadPoolUncaughtExceptionHandler();

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            LOG.error("###[Concurrent] the thread [ {} ] occur exception [ {} ]", t.getName(),
                    ExceptionUtil.getMessage(e));
        }
    }

}
