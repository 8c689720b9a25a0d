/*
 * Binds settings under the kanq.qd prefix for the Spring Boot auto-configuration. That
 * configuration copies the service locations, deprecated path and hot-deploy flag into
 * AutoConfigQdFramework, and reads the URL mapping for the servlet entry point.
 */
package com.tallera.qd.use.support;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StringUtil;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.io.Resource;

/**
 * <code>AutoConfigQdFrameworkProperties</code> 引擎配置类
 * 
 *  <p> 可通过yml的配置进行设定文件地址, {@code kanq.qd.serviceXmlFilePath}   </p>
 */
@ConfigurationProperties(prefix = "kanq.qd")
public final class AutoConfigQdFrameworkProperties {

	/*
	 * 动态加载服务文件的地址集合
	 */
	private Resource[] serviceLocations;
	
	private String serviceXmlFilePath;
	/*
	 * 是否启用MyBatis的xml热加载功能,默认关闭
	 */
	private boolean mybatisHotDelay;
	/**
	 * 定义处理请求的地址,若未定义,则采用默认值
	 */
	private String urlHandlerMapping;
	
	public Resource[] getServiceLocations() {
		return serviceLocations;
	}
	public void setServiceLocations(Resource[] serviceLocations) {
		this.serviceLocations = serviceLocations;
	}
	public String getServiceXmlFilePath() {
		return serviceXmlFilePath;
	}
	public void setServiceXmlFilePath(String serviceXmlFilePath) {
		this.serviceXmlFilePath = serviceXmlFilePath;
	}
	public boolean isMybatisHotDelay() {
		return mybatisHotDelay;
	}
	public void setMybatisHotDelay(boolean mybatisHotDelay) {
		this.mybatisHotDelay = mybatisHotDelay;
	}

	public String getUrlHandlerMapping() {
		// A null or empty setting falls back to the built-in entry path, so this getter never
		// returns an empty value.
		if(StringUtil.isEmpty(urlHandlerMapping)){
			return "controller/core/request.do";
		}
		return urlHandlerMapping;
	}
	public void setUrlHandlerMapping(String urlHandlerMapping) {
		this.urlHandlerMapping = urlHandlerMapping;
	}
	@Override
	public String toString() {
		// Renders the bound properties as a map; the auto-configuration constructor writes this
		// string to its debug log.
		return BeanUtil.beanToMap(this).toString();
	}
	
}
