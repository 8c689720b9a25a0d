/*
 * Spring-facing ServiceFactory that wraps a DefaultServiceFactory built from a config path or
 * stream and shares its SConfiguration, to which all lookups go directly. As an InitializingBean
 * it waits for Spring to inject serviceLocations. Then, in afterPropertiesSet, it parses each
 * location into the shared configuration and finally fires the configuration's builder event
 * listener. XMLSConfigBuilder.forEventTrigger() is passed as the builder, so a listener that
 * filters on that type, as SdAutoRefreshEventListener does, accepts the event and can start
 * watching the files just parsed.
 */
package com.tallera.qd.use;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StringUtil;

import com.tallera.qd.core.builder.xml.XMLSConfigBuilder;
import com.tallera.qd.core.builder.xml.XMLServiceBuilder;
import com.tallera.qd.core.factory.DefaultServiceFactory;
import com.tallera.qd.core.factory.SConfiguration;
import com.tallera.qd.core.factory.ServiceDefinition;
import com.tallera.qd.core.factory.ServiceFactory;
import com.tallera.qd.use.support.SqlSessionFactorySelecter;

import java.io.InputStream;

import org.apache.ibatis.executor.ErrorContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.NestedIOException;
import org.springframework.core.io.Resource;

public final class XMLSpringServiceFactory implements ServiceFactory, InitializingBean {

    private static final Logger LOG = LoggerFactory.getLogger(XMLSpringServiceFactory.class);
    /** Configuration对象 */
    private final SConfiguration configuration;
    /** 默认使用DefaultServiceFactory进行具体操作。 */
    private final ServiceFactory defaultServiceFactory;
    /** service文件定义 */
    private Resource[] serviceLocations;

    /**
     * 构造函数。指定把xml配置文件路径。
     * @param serviceXmlFilePath 文件路径。
     */
    public XMLSpringServiceFactory(String serviceXmlFilePath) {
        this.defaultServiceFactory = new DefaultServiceFactory(serviceXmlFilePath);
        // Both constructors take the configuration from the wrapped factory, so parsing done here
        // and lookups made through either object see the same state.
        this.configuration = defaultServiceFactory.getConfig();
    }

    /**
     * 构造函数。指定把xml配置文件流。
     * @param configIS xml文件流
     */
    public XMLSpringServiceFactory(InputStream configIS) {
        this.defaultServiceFactory = new DefaultServiceFactory(configIS);
        this.configuration = defaultServiceFactory.getConfig();
    }

    @Override
    public ServiceDefinition getService(String id) {
        // Null or empty ids return null without a lookup.
        if (StringUtil.isEmpty(id)){
            return null;
        }
        return configuration.getServiceDefinition(id);
    }

    public String getDefaultProperty(String key){
        return configuration.getVariables().getProperty(key);
    }

    public SqlSessionFactorySelecter getSqlSessionFactorySelecter(){
        return configuration.getSqlSessionFactorySelecter();
    }

    /**
     * 实现 InitializingBean 接口，此接口中的方法将在Bean的属性被设置后执行。
     * 即xml中不但指定了Bean的名名称，还设置了属性，那么在属性被设置后会触发此方法。
     * @throws Exception 处理中出错时抛出异常
     */
    @Override
    public void afterPropertiesSet() throws Exception {

        // With no locations set the method returns before the event listener is fired.
        if (ArrayUtil.isEmpty(serviceLocations)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Property 'serviceLocations' was not specified or no matching resources found");
            }
            return;
        }

        // Parse every serviceLocation directly
        for (Resource serviceLocation : serviceLocations) {
            if (serviceLocation == null) {
                // Null entries in the array are skipped rather than treated as failures.
                continue;
            }
            try {
                // 读取xml文件，并把文档以流的形式传递给 XMLServiceBuilder 进行解析。
                XMLServiceBuilder xmlMapperBuilder = new XMLServiceBuilder(serviceLocation.getInputStream(), configuration,
                        serviceLocation.toString());
                xmlMapperBuilder.parse();
            } catch (Exception e) {
                // The first resource that fails aborts the loop, so later locations are not parsed
                // and the listener is not fired.
                throw new NestedIOException("Failed to parse service resource: '" + serviceLocation + "'", e);
            } finally {
                // Clears MyBatis's thread-bound ErrorContext after each resource so context from
                // one parse is not reported with the next.
                ErrorContext.instance().reset();
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("Parsed mapper file: '" + serviceLocation + "'");
            }
        }

        // 监听服务配置文件
        configuration.getBuilderEventListener().builded(XMLSConfigBuilder.forEventTrigger(),
                configuration,
                configuration);
    }

    public void setServiceLocations(Resource[] serviceLocations) {
        // Injected by Spring before afterPropertiesSet runs; the array reference is stored as
        // given.
        this.serviceLocations = serviceLocations;
    }

    @Override
    public SConfiguration getConfig() {
        return configuration;
    }
}
