/*
 * Spring Boot entry for the engine, active only when SConfiguration is on the classpath and
 * kanq.qd.enable is true. It inherits every bean of AutoConfigQdFramework and feeds the inherited
 * fields from the bound properties in its constructor. It also adds a servlet URL mapping that
 * routes one fixed URL to a CoreController wired to the core EntityVisitor.
 */
package com.tallera.qd.use.support;

import com.tallera.qd.core.factory.SConfiguration;
import com.tallera.qd.core.invoke.EntityVisitor;
import com.tallera.qd.use.controller.CoreController;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;
import org.springframework.web.servlet.mvc.Controller;

/**
 * <code>AutoConfigSpringBootQdFramework</code> 执行引擎基于springboot的自动配置
 */
@Configuration
@ConditionalOnClass(SConfiguration.class)
@ConditionalOnProperty(name="kanq.qd.enable",havingValue="true",matchIfMissing=false)
@EnableConfigurationProperties(AutoConfigQdFrameworkProperties.class)
public class AutoConfigSpringBootQdFramework extends AutoConfigQdFramework {
	private static final Logger LOG = LoggerFactory.getLogger(AutoConfigSpringBootQdFramework.class);
	
	private final AutoConfigQdFrameworkProperties properties;
	
	public AutoConfigSpringBootQdFramework(AutoConfigQdFrameworkProperties properties) {
		this.properties = properties;
		LOG.debug("###[Qd Framework] begin to autoconfig Qd Framework By SpringBoot, the config is [ {} ]",properties);
		
		// Only the path, locations and hot-deploy flag are copied; serviceXmlFile is not set here.
		// While it stays null, the inherited serviceFactory bean takes its path branch.
		this.setServiceXmlFilePath(properties.getServiceXmlFilePath());
		this.setServiceLocations(properties.getServiceLocations());
		this.setMybatisHotDelay(properties.isMybatisHotDelay());
	}
	
	/*==============================================================================================================*/
	//针对servlet对于执行引擎的支持
	
	@Bean
	public SimpleUrlHandlerMapping sampleServletMapping(@Qualifier("coreController")Controller defaultCoreController){
		//重新定向至默认处理入口,针对html/js中非RESTful风格请求入口
		SimpleUrlHandlerMapping mapping=new SimpleUrlHandlerMapping();
		// Order 1 places this mapping ahead of handler mappings with larger order values. The
		// single entry URL (default controller/core/request.do) therefore reaches the controller
		// named coreController.
		mapping.setOrder(1);
		Properties urlProperties=new Properties();
		urlProperties.put(this.properties.getUrlHandlerMapping(),defaultCoreController );
		mapping.setMappings(urlProperties);
		return mapping;
	}
	/**
	 * Registered when kanq.qd.default-front is true or absent. If it is false, the mapping above
	 * still needs some other Controller bean named coreController.
	 */
	@Bean
	@ConditionalOnProperty(name = "kanq.qd.default-front",havingValue="true",matchIfMissing=true)
	public Controller coreController(EntityVisitor ev){
		CoreController coreController=new CoreController();
		coreController.setVisitor(ev);
		return coreController;
	}
	/*==============================================================================================================*/
}
