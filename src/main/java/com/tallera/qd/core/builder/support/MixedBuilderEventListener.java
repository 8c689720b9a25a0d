/*
 * Fans one builder event out to a list of listeners, calling each in the order it was added; the
 * list starts empty or as a copy of a given collection and only grows.
 */
package com.tallera.qd.core.builder.support;

import com.tallera.qd.core.builder.BaseBuilder;
import com.tallera.qd.core.builder.BuilderEventListener;
import com.tallera.qd.core.factory.SConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 依次调用所有已注册监听器的组合监听器
 */
public class MixedBuilderEventListener implements BuilderEventListener{
    
    /**
     * Shared no-op listener instance for callers that need a listener but want no reaction.
     */
    public static final BuilderEventListener EMPTY_BUILDEREVENTLISTENER = new EmptyBuilderEventListener();
    
    private final List<BuilderEventListener> listeners = new ArrayList<>(5);

    public MixedBuilderEventListener() {
    }

    public MixedBuilderEventListener(Collection<BuilderEventListener> listeners) {
        this.listeners.addAll(listeners);
    }
    
    /**
     * 追加一个监听器，按添加顺序调用
     * @param listener
     */
    public void addListener(BuilderEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void builded(BaseBuilder builder, Object currentElement, SConfiguration sc) {
        // An exception from one listener stops the loop, so later listeners miss that event.
        for (BuilderEventListener listener : listeners) {
            listener.builded(builder, currentElement, sc);
        }
    }
    
    @Override
    public String toString() {
        return listeners.toString();
    }
}
