/*
 * Holds everything the builder derives from the global configuration: post-processors, event
 * listeners, the set of loaded service files, the id-to-definition map, and the pluggable
 * selector, context modifier and result dealer. Builders fill it through the add and set methods,
 * and the engine reads it through the getters. setVariables also passes the properties to
 * PropertiesUtil, so it must run before anything reads settings from there. Swapping the service
 * map for a StrictMap changes how both duplicate checks and lookups behave.
 */
package com.tallera.qd.core.factory;

import com.tallera.qd.core.builder.BuilderEventListener;
import com.tallera.qd.core.builder.BuilderPostProcessor;
import com.tallera.qd.core.builder.support.MixedBuilderEventListener;
import com.tallera.qd.core.support.ExecuteResultDealer;
import com.tallera.qd.core.support.StrictMap;
import com.tallera.qd.use.support.ExecuteContextModifier;
import com.tallera.qd.use.support.SqlSessionFactorySelecter;
import com.tallera.qd.use.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 引擎全局配置: 全局配置文件解析的结果, 持有所有服务定义和设置项.
 * <p>
 * 字段 loadedServiceResources 与 serviceContainer 由热部署(SdAutoRefresher)通过MetaObject按名读写, 勿改名.
 * </p>
 */
public class SConfiguration {

	/** 构造器AOP, 按添加顺序调用 */
	private final List<BuilderPostProcessor> builderPostProcessorGroup = new ArrayList<>();

	/** 依次调用所有已添加监听器的组合监听器 */
	private final MixedBuilderEventListener builderEventListener = new MixedBuilderEventListener();

	/** 已加载的service文件 */
	private Set<String> loadedServiceResources = new LinkedHashSet<>();

	/** 服务定义, id => 定义; 热部署时被替换为StrictMap */
	private Map<String, ServiceDefinition> serviceContainer = new HashMap<>();

	/** 全局配置中的properties */
	private Properties variables = new Properties();

	/**
	 * This field and the next two have no default here; each stays null until its setter is
	 * called.
	 */
	private SqlSessionFactorySelecter sqlSessionFactorySelecter;

	private ExecuteContextModifier executeContextModifier;

	private ExecuteResultDealer executeResultDealer;

	/**
	 * Defaults to false.
	 */
	private boolean debugMode;

	/** 热部署扫描周期, 单位秒 */
	private int monitorInterval = 5;

	/**
	 * Returns the live list, not a copy, so additions made through it are seen by every later
	 * caller.
	 */
	public Collection<BuilderPostProcessor> getBuilderPostProcessorGroup() {
		return builderPostProcessorGroup;
	}

	public void addBuilderPostProcessor(BuilderPostProcessor processor) {
		// Processors keep their insertion order; the same processor can be added more than once.
		builderPostProcessorGroup.add(processor);
	}

	/**
	 * Returns the composite listener, so callers get one object that fans each event out to every
	 * added listener.
	 */
	public BuilderEventListener getBuilderEventListener() {
		return builderEventListener;
	}

	public void addBuilderEventListener(BuilderEventListener listener) {
		// The listener joins the composite rather than replacing it.
		builderEventListener.addListener(listener);
	}

	public Set<String> getLoadedServiceResources() {
		// Returns the live set; LinkedHashSet keeps the files in load order.
		return loadedServiceResources;
	}

	public void addLoadedResource(String resource) {
		// Adding the same resource twice keeps a single entry, since this is a set.
		loadedServiceResources.add(resource);
	}

	public boolean isResourceLoaded(String resource) {
		// Matches on the exact resource string, so two spellings of the same path count as
		// different files.
		return loadedServiceResources.contains(resource);
	}

	/**
	 * 热部署把容器换成StrictMap之后, 重新解析的文件中的服务覆盖旧定义, 不再算作重复
	 */
	public boolean containServiceDefinition(String id) {
		// For example, with a HashMap holding id "a", the result is true for "a"; once the map is
		// a StrictMap, the result is false for every id.
		return !(serviceContainer instanceof StrictMap) && serviceContainer.containsKey(id);
	}

	public void addServiceDefinition(ServiceDefinition sd) {
		// put replaces any earlier definition with the same id. Duplicates are detected only by
		// containServiceDefinition, not by this method.
		serviceContainer.put(sd.getId(), sd);
	}

	/**
	 * @return 不存在时返回null (StrictMap 的 get 对不存在的键会抛异常, 故先判断)
	 */
	public ServiceDefinition getServiceDefinition(String id) {
		// An id that is mapped to null also yields null.
		return serviceContainer.containsKey(id) ? serviceContainer.get(id) : null;
	}

	public Properties getVariables() {
		// Returns the current object itself, not a copy.
		return variables;
	}

	/**
	 * 全局配置的properties同时交给PropertiesUtil, SqlSessionFactory选择器从那里读取配置项
	 */
	public void setVariables(Properties variables) {
		this.variables = variables;
		PropertiesUtil.setProp(variables);
	}

	public SqlSessionFactorySelecter getSqlSessionFactorySelecter() {
		return sqlSessionFactorySelecter;
	}

	public void setSqlSessionFactorySelecter(SqlSessionFactorySelecter sqlSessionFactorySelecter) {
		// Stored as given; null is accepted.
		this.sqlSessionFactorySelecter = sqlSessionFactorySelecter;
	}

	public ExecuteContextModifier getExecuteContextModifier() {
		return executeContextModifier;
	}

	public void setExecuteContextModifier(ExecuteContextModifier executeContextModifier) {
		this.executeContextModifier = executeContextModifier;
	}

	public ExecuteResultDealer getExecuteResultDealer() {
		return executeResultDealer;
	}

	public void setExecuteResultDealer(ExecuteResultDealer executeResultDealer) {
		this.executeResultDealer = executeResultDealer;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public int getMonitorInterval() {
		return monitorInterval;
	}

	/**
	 * Stored as given, with no range check on the seconds value.
	 */
	public void setMonitorInterval(int monitorInterval) {
		this.monitorInterval = monitorInterval;
	}

	@Override
	public String toString() {
		// Lists only the service ids, not the full definitions.
		return "SConfiguration [services=" + serviceContainer.keySet() + ", loadedServiceResources=" + loadedServiceResources
				+ ", sqlSessionFactorySelecter=" + sqlSessionFactorySelecter + ", executeContextModifier=" + executeContextModifier
				+ ", executeResultDealer=" + executeResultDealer + ", builderPostProcessors=" + builderPostProcessorGroup
				+ ", builderEventListener=" + builderEventListener + ", debugMode=" + debugMode
				+ ", monitorInterval=" + monitorInterval + "]";
	}
}
