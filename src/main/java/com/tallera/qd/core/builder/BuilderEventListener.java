package com.tallera.qd.core.builder;

import com.tallera.qd.core.factory.SConfiguration;

/**
 * Notified once per successful BaseBuilder.parse, after all post processors have run.
 */
public interface BuilderEventListener {

	/**
	 * builder 动作事件监听
	 * @param builder 构建器
	 * @param result 构建结果
	 * @param configuration 工厂配置对象
	 */
	void builded(BaseBuilder builder,Object result,SConfiguration configuration);
}
