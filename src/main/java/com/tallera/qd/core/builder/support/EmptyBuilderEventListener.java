/*
 * Implements the builder event callback with an empty body, so passing it to a builder makes
 * completed-build events do nothing.
 */
package com.tallera.qd.core.builder.support;

import com.tallera.qd.core.builder.BaseBuilder;
import com.tallera.qd.core.builder.BuilderEventListener;
import com.tallera.qd.core.factory.SConfiguration;

/**
 * 不做任何处理的监听器
 */
public final class EmptyBuilderEventListener implements BuilderEventListener{

    @Override
    public void builded(BaseBuilder builder, Object currentElement, SConfiguration sc) {
        
    }

}
