/*
 * Starts hot-deploy monitoring once a configuration build finishes: for events from an
 * XMLSConfigBuilder it builds an SdAutoRefresher over the SConfiguration passed as the current
 * element and, when that refresher found files to watch, runs it on its own background thread.
 */
package com.tallera.qd.core.support.hotdeploy;

import com.tallera.qd.core.builder.BaseBuilder;
import com.tallera.qd.core.builder.BuilderEventListener;
import com.tallera.qd.core.builder.xml.XMLSConfigBuilder;
import com.tallera.qd.core.factory.SConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *
 *	<b>Description: .</b>
 *	<b>Explain:</b>
 *	<p>
 *		自动热加载监听器。在服务管理程序加载配置文件结束后触发。用于对服务文件监听。
 *  </p>
 *
 * </pre>
 */
public class SdAutoRefreshEventListener implements BuilderEventListener {

	private static Logger LOG = LoggerFactory.getLogger(SdAutoRefreshEventListener.class);

	@Override
	public void builded(BaseBuilder builder, Object currentElement, SConfiguration sc) {
		if(!(builder instanceof XMLSConfigBuilder)){
			// 只监听解析带有<services>根节点的文档
			return;
		}
		SConfiguration sConfig = (SConfiguration)currentElement;
		// 1.生成SConfiguration配置监听文件
		SdAutoRefresher sdRefresh = new SdAutoRefresher(sConfig);
		if(!sdRefresh.needMonitor()){
			// 没有要监听的文件
			return;
		}

		// 2. 启动后台监听线程。
		Thread thread = new Thread(sdRefresh);
		thread.setName("Service-Kanq-Refresh-Thread");
		// The daemon flag keeps the endless polling loop from holding the JVM open at shutdown.
		thread.setDaemon(true);
		thread.start();
		LOG.debug("###[Qd Framework] begin service [ {} ] hot deploy.",sConfig);
	}
}
