/*
 * Forwards both the before-build and after-build hooks to every registered processor in
 * registration order; processors are added through addListener and never removed.
 */
package com.tallera.qd.core.builder.support;

import com.tallera.qd.core.builder.BaseBuilder;
import com.tallera.qd.core.builder.BuilderPostProcessor;
import com.tallera.qd.core.factory.SConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 依次调用所有已注册处理器的组合处理器
 */
public final class MixedBuilderPostProcessor implements BuilderPostProcessor{
    
    private List<BuilderPostProcessor> processores = new ArrayList<>(5);
    
    /**
     * Appends a processor; the same instance can be added twice and then runs twice per hook.
     */
    public void addListener(BuilderPostProcessor processor) {
        processores.add(processor);
    }

    @Override
    public void postProcessAfterBuild(BaseBuilder builder, Object currentElement, SConfiguration sc) {
        // Processors run one after another; if one throws, the rest are skipped for that call.
        for (BuilderPostProcessor processor : processores) {
            processor.postProcessAfterBuild(builder, currentElement, sc);
        }
    }

    @Override
    public void postProcessBeforeBuild(BaseBuilder builder, SConfiguration sc) {
        for (BuilderPostProcessor processor : processores) {
            processor.postProcessBeforeBuild(builder, sc);
        }
    }

}
