/*
 * Hooks that BaseBuilder.parse calls on each registered processor, once before doParse and once
 * after it with the result.
 */
package com.tallera.qd.core.builder;

import com.tallera.qd.core.factory.SConfiguration;

/**
 * 构造器 AOP
 *
 */
public interface BuilderPostProcessor {

	@Deprecated
	void postProcessBeforeBuild(BaseBuilder builder,SConfiguration configuration);
	
	void postProcessAfterBuild(BaseBuilder builder,Object result,SConfiguration configuration);
	
}
