/*
 * Base for engine actions that need platform data access: the constructor fetches the bean named
 * coreDao from SpringBeanFactory, and subclasses reach it through getMyBatisTemplate. preHandle
 * lets every action through unless a subclass overrides it.
 */
package com.tallera.qd.use.support;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.tallera.qd.core.factory.ActionDefinition;
import com.tallera.qd.core.factory.ActionHandler;
import com.tallera.qd.core.factory.ServiceDefinition;
import com.tallera.qd.core.invoke.ServiceContext;
import com.tallera.qd.use.dao.ICoreDao;
import com.tallera.qd.use.util.SpringBeanFactory;

/**
 * <code>ApplicationHandler</code> Action抽象类
 *  引擎中借助此类可以调用平台底层能力
 */
public abstract class ApplicationHandler implements ActionHandler{
	
	private ICoreDao coreDao;
	
	
	protected ApplicationHandler() {
		try{
			if(coreDao==null){
				// The name matches the coreDao bean method in AutoConfigQdFramework. Any lookup
				// failure is rethrown unchecked, so the handler cannot be constructed.
				coreDao = (ICoreDao)SpringBeanFactory.getBean("coreDao");
			}
		}catch (Exception e) {
			throw ExceptionUtil.wrapRuntime(e);
		}
	}
	
	
	protected ICoreDao getMyBatisTemplate(){
		return coreDao;
	}
	
	@Override
	public boolean preHandle(ActionDefinition currentActionDefinition,ServiceDefinition parentSD, ServiceContext context){
		return true;
	}


}
