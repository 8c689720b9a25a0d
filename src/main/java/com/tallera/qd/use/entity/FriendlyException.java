/*
 * A runtime exception whose toString returns only its message, so printed or wrapped errors show
 * the plain text without the class name; instances are created through of.
 */
package com.tallera.qd.use.entity;

public class FriendlyException extends RuntimeException {
    private static final long serialVersionUID = 6057602589533840889L;

    protected FriendlyException(String msg) {
        super(msg);
    }

    public static RuntimeException of(String friendlyMsg) {
        return new FriendlyException(friendlyMsg);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
