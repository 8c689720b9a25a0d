/*
 * Service factory that parses the global configuration once, in its constructor, and then answers
 * every lookup from the resulting SConfiguration.
 */
package com.tallera.qd.core.factory;

import com.tallera.qd.core.builder.xml.XMLSConfigBuilder;

import java.io.InputStream;

/**
 * 由全局配置文件(XMLSConfigBuilder)构建的服务工厂
 */
public class DefaultServiceFactory implements ServiceFactory {

	private final SConfiguration configuration;

	/**
	 * @param classpathFile 全局配置文件路径(classpath)
	 */
	public DefaultServiceFactory(String classpathFile) {
		this.configuration = new XMLSConfigBuilder(classpathFile).build();
	}

	public DefaultServiceFactory(InputStream configIS) {
		// A stream has no path, so the fixed label "[InputStream]" names the source instead.
		this.configuration = new XMLSConfigBuilder(configIS, "[InputStream]").build();
	}

	@Override
	public ServiceDefinition getService(String id) {
		// Gives null for an unknown id, because SConfiguration checks containsKey before calling
		// get.
		return configuration.getServiceDefinition(id);
	}

	@Override
	public SConfiguration getConfig() {
		return configuration;
	}
}
