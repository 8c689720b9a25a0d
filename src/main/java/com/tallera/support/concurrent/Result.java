/*
 * Holds a task's name and data, plus an optional thread id; get returns the data.
 */
package com.tallera.support.concurrent;

import cn.hutool.core.lang.Supplier;

import com.tallera.support.architect.Nameable;

/**
 * 任务执行结果
 * 
 *
 * @param <T>
 */
public class Result<T> implements Supplier<T>, Nameable {

    private String threadId;

    private final String name;

    private T data;

    public Result(String name, T data) {
        this.name = name;
        this.data = data;
    }

    /**
     * Returns this so the id can be set in the same expression that creates the result.
     */
    public Result<T> setThreadId(String threadId) {
        this.threadId = threadId;
        return this;
    }

    @Override
    public T get() {
        return data;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getThreadId() {
        return threadId;
    }

}
