/*
 * Unchecked exception carrying the failures from a batch of tasks. getMessage appends the joined
 * failures to the message, and toString prints their root-cause stack traces.
 */
package com.tallera.support.concurrent;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.util.StringUtil;

import java.util.Arrays;
import java.util.List;

public class ConcurrentTaskExecuteException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final List<Throwable> exceptions = CollectionUtil.newArrayList();

    /**
     * Copies the references from the given list into its own list, so later changes to the
     * caller's list do not affect it.
     */
    public ConcurrentTaskExecuteException(List<Throwable> exceptions){
        this.exceptions.addAll(exceptions);
    }

    public ConcurrentTaskExecuteException(String message, List<Throwable> exceptions) {
        super(message);
        this.exceptions.addAll(exceptions);
    }

    public ConcurrentTaskExecuteException(String message) {
        super(message);
    }

    @Override
    public String getMessage() {
        return StringUtil.format("{} - {} ", super.getMessage(), CollectionUtil.join(exceptions, " ; "));
    }

    /**
     * Leaves out the message; each stored failure's root-cause stack trace takes one line.
     */
    @Override
    public String toString() {
        List<String> strList = CollectionUtil.newArrayList();
        for (Throwable exception : exceptions) {
            strList.add(Arrays.toString(ExceptionUtil.getRootCause(exception).getStackTrace()));
        }
        return CollectionUtil.join(strList, System.lineSeparator());
    }

}
