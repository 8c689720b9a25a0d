/*
 * After a context refresh, takes the ServiceFactory bean and passes its configuration to every
 * bean implementing ISConfigAware through setConfig. Highest precedence makes Spring run it before
 * other ordered refresh listeners, so those beans hold the config when later listeners run.
 */
package com.tallera.qd.use.support;

import com.tallera.qd.core.factory.ServiceFactory;
import com.tallera.qd.core.support.ISConfigAware;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.Ordered;

/**
 * <code>SConfigAWareBeanPostProcessor</code>  用途: 实现SConfigAware自动注入
 *  
 *  :通过实现ApplicationListener ContextRefreshedEvent 事件,获取sConfig,并给所有实现
 *		<code>ISConfigAware</code> 的实例赋值
 */
public class SConfigAWareBeanPostProcessor implements ApplicationListener<ContextRefreshedEvent>,Ordered{

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		ApplicationContext applicationContext=event.getApplicationContext();
		ServiceFactory sf=applicationContext.getBean(ServiceFactory.class);
		if(null==sf){
			return;
		}
		Map<String, ISConfigAware> beansOfType=applicationContext.getBeansOfType(ISConfigAware.class);
		for (Map.Entry<String,ISConfigAware> iSConfigAwareEntry : beansOfType.entrySet()) {
			// Runs again on each refresh event, replacing any config set earlier.
			iSConfigAwareEntry.getValue().setConfig(sf.getConfig());
		}
	}
	@Override
	public int getOrder() {
		return Ordered.HIGHEST_PRECEDENCE;
	}
}
