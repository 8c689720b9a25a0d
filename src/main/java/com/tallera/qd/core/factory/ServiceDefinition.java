package com.tallera.qd.core.factory;

import java.util.List;

/**
 * 服务定义: 一个服务id对应一组按文件顺序执行的action
 */
public interface ServiceDefinition {

	String getId();

	/**
	 * @return 服务中的action, 按定义文件中的顺序
	 */
	List<ActionDefinition> getActionGroup();
}
