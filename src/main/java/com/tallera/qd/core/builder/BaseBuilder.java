/*
 * Runs a build in a fixed order: each post-processor's before-hook, then the subclass's doParse,
 * then each after-hook with the result, then the configuration's event listener. A
 * RuntimeException from doParse is rethrown, so the after-hooks and the listener are skipped.
 */
package com.tallera.qd.core.builder;

import com.tallera.qd.core.factory.SConfiguration;

import java.util.Collection;

/**
 * 模板方法.
 */
public abstract class BaseBuilder {
	protected final SConfiguration configuration;

	public BaseBuilder(SConfiguration configuration) {
		this.configuration = configuration;
	}
	
	public Object parse() {
		Collection<BuilderPostProcessor> bppGroup = configuration.getBuilderPostProcessorGroup();
		
		//解析开始前的AOP处理
		for(BuilderPostProcessor bpp: bppGroup) {
			bpp.postProcessBeforeBuild(this, configuration);
		}
		
		Object obj = null;
		// 解析动作
		try {
			obj = doParse();
		}catch (RuntimeException e) {
			throw e;
		}
		
		//解析结束后的AOP处理
		for(BuilderPostProcessor bpp: bppGroup) {
			bpp.postProcessAfterBuild(this, obj, configuration);
		}
		
		//配置解析结束(后)的事件推送
		configuration.getBuilderEventListener().builded(this, obj, configuration);
		
		return obj;
	}

	/**
	 * 实际解析动作
	 * @return
	 */
	protected abstract Object doParse();
}
