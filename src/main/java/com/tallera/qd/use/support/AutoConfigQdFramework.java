/*
 * Registers the engine's default beans for a Spring context: the XML service factory, a routing
 * MyBatis DAO, the core service executor and base service built on that DAO, and the listener that
 * hands the service configuration to ISConfigAware beans. The fields must be filled through the
 * setters before those beans are created, as the Spring Boot subclass does in its constructor. A
 * factory bean pushes the service factory and executor into ServiceInvoker's static fields. Once
 * the root context refreshes, SpringBeanFactory is initialized so that name lookups such as
 * ApplicationHandler's can resolve.
 */
package com.tallera.qd.use.support;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.util.ObjectUtil;

import com.tallera.extend.mybatis.hotdeploy.MybatisHotDeploySpringApplicationListener;
import com.tallera.qd.core.factory.ServiceFactory;
import com.tallera.qd.core.invoke.EntityVisitor;
import com.tallera.qd.use.XMLSpringServiceFactory;
import com.tallera.qd.use.dao.ICoreDao;
import com.tallera.qd.use.dao.IRoutingCoreDao;
import com.tallera.qd.use.dao.impl.MyBatisRoutingDaoImpl;
import com.tallera.qd.use.service.IBaseService;
import com.tallera.qd.use.service.impl.BaseServiceImpl;
import com.tallera.qd.use.service.impl.CoreServiceImpl;
import com.tallera.qd.use.util.SpringBeanFactory;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.MethodInvokingFactoryBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.io.Resource;

/**
 * <code>AutoConfigQdFramework</code> 针对独立应用环境的引擎自动配置
 *  
 *  <p> 注入了执行引擎主要类的默认实例; </p>
 * <p> 注入了一个{@linkplain XMLSpringServiceFactory}类型的服务工厂的实例 </p>
 * <p> 注入了一个{@linkplain IRoutingCoreDao}类型的Dao层实例 </p>
 */
@Configuration
public class AutoConfigQdFramework {
	
	/**
	 * 已经废弃,仅用作兼容旧版本
	 */
	@Deprecated
	private String serviceXmlFilePath;

	/**
	 * 服务XML配置文件
	 */
	private Resource serviceXmlFile;
	/**
	 * 动态加载服务文件的地址集合
	 */
	private Resource[] serviceLocations;
	/**
	 * 是否启用MyBatis的xml热加载功能,默认关闭
	 */
	private boolean mybatisHotDelay=false;
	
	public String getServiceXmlFilePath() {
		return serviceXmlFilePath;
	}

	public void setServiceXmlFilePath(String serviceXmlFilePath) {
		this.serviceXmlFilePath = serviceXmlFilePath;
	}

	public Resource[] getServiceLocations() {
		return serviceLocations;
	}

	public void setServiceLocations(Resource[] serviceLocations) {
		this.serviceLocations = serviceLocations;
	}

	public boolean isMybatisHotDelay() {
		return mybatisHotDelay;
	}

	public void setMybatisHotDelay(boolean mybatisHotDelay) {
		this.mybatisHotDelay = mybatisHotDelay;
	}

	public Resource getServiceXmlFile() {
		return serviceXmlFile;
	}
	public void setServiceXmlFile(Resource serviceXmlFile) {
		this.serviceXmlFile = serviceXmlFile;
	}
	
	/**
	 * 配置服务工厂
	 */
	@Bean
	@ConditionalOnMissingBean(ServiceFactory.class)
	public XMLSpringServiceFactory serviceFactory(){
		// A configured resource takes precedence over the deprecated path. The stream is opened
		// here and passed to the factory, and an IOException becomes an unchecked exception that
		// fails bean creation.
		if(null!=serviceXmlFile){
			InputStream inputStreamOfConfig;
			try {
				inputStreamOfConfig = serviceXmlFile.getInputStream();
			} catch (IOException e) {
				throw ExceptionUtil.wrapRuntime(e);
			}
			XMLSpringServiceFactory xmlSpringServiceFactory = new XMLSpringServiceFactory(inputStreamOfConfig);
			xmlSpringServiceFactory.setServiceLocations(serviceLocations);
			return xmlSpringServiceFactory;
		}
		// Without a resource, the deprecated path string is used instead; serviceLocations is
		// attached in both branches.
		XMLSpringServiceFactory xmlSpringServiceFactory = new XMLSpringServiceFactory(serviceXmlFilePath);
		xmlSpringServiceFactory.setServiceLocations(serviceLocations);
		return xmlSpringServiceFactory;
	}

	/**
	 * Created only when no ICoreDao bean exists; its bean name, coreDao, is the one
	 * ApplicationHandler looks up.
	 */
	@Bean
	@ConditionalOnMissingBean(ICoreDao.class)
	public IRoutingCoreDao coreDao(){
		return new MyBatisRoutingDaoImpl();
	}

	/**
	 * 配置核心服务执行器
	 */
	@Bean
	public EntityVisitor coreService(ICoreDao coreDao, ServiceFactory sf){
		CoreServiceImpl coreServiceImpl=new CoreServiceImpl();
		coreServiceImpl.setSFactory(sf);
		coreServiceImpl.setCoreDao(coreDao);
		return coreServiceImpl;
	}

	/**
	 * 配置基础方法执行器
	 */
	@Bean
	public IBaseService baseService(ICoreDao coreDao){
		BaseServiceImpl baseService=new BaseServiceImpl();
		baseService.setCoreDao(coreDao);
		return baseService;
	}
	/**
	 * 配置应用服务工具类
	 */
	@Bean
	public MethodInvokingFactoryBean serviceInvoker(@Qualifier("serviceFactory")ServiceFactory serviceFactory,@Lazy EntityVisitor ev){
		// When initialized, this factory bean invokes the static
		// ServiceInvoker.setRequiredArguments, filling the static fields that callSerivce reads.
		// The @Lazy executor is injected as a proxy, so the real EntityVisitor is resolved only on
		// first use.
		MethodInvokingFactoryBean methodInvokingFactoryBean=new MethodInvokingFactoryBean();
		methodInvokingFactoryBean.setStaticMethod("com.tallera.qd.use.support.ServiceInvoker.setRequiredArguments");
		methodInvokingFactoryBean.setArguments(new Object[]{serviceFactory(),ev});
		return methodInvokingFactoryBean;
	}
	/**
	 * 配置sconfig向其他bean的注入工具类
	 */
	@Bean
	public SConfigAWareBeanPostProcessor sConfigAWareBeanPostProcessor(){
		return new SConfigAWareBeanPostProcessor();
	}
	
	@EventListener
	public void onContextRefreshedEventTrigger(ContextRefreshedEvent event) {
		ApplicationContext applicationContext =event.getApplicationContext();
		// Refresh events from child contexts are ignored. Only the root context initializes
		// SpringBeanFactory and optionally runs the hot-deploy listener.
		if(ObjectUtil.isNotNull(applicationContext.getParent())){
			return;
		}
		SpringBeanFactory.init(applicationContext);
		// The MyBatis XML hot-deploy listener runs only when mybatisHotDelay is true; the field
		// starts as false.
		if(this.mybatisHotDelay) {
			new MybatisHotDeploySpringApplicationListener().onApplicationEvent(event);
		}
	}
}
