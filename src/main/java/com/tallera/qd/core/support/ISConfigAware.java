/*
 * Generic so that an implementer can receive an SConfiguration subclass under its own type.
 */
package com.tallera.qd.core.support;

import com.tallera.qd.core.factory.SConfiguration;

/**
 * 需要得到引擎全局配置的实例实现此接口
 */
public interface ISConfigAware<T extends SConfiguration> {

	void setConfig(T config);
}
