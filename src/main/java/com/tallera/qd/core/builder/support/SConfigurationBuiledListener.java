/*
 * Logs, at debug level, every service resource recorded in the configuration when a builder event
 * arrives from the global configuration builder.
 */
package com.tallera.qd.core.builder.support;

import com.tallera.qd.core.builder.BaseBuilder;
import com.tallera.qd.core.builder.BuilderEventListener;
import com.tallera.qd.core.builder.xml.XMLSConfigBuilder;
import com.tallera.qd.core.factory.SConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 全局配置解析完成后，输出已加载的service文件列表
 */
public class SConfigurationBuiledListener implements BuilderEventListener{
    
    private static final Logger LOG = LoggerFactory.getLogger(SConfigurationBuiledListener.class);

    @Override
    public void builded(BaseBuilder builder, Object currentElement, SConfiguration sc) {
        // Events from other builders, such as service or action builders, are ignored, so only the
        // top-level configuration build triggers the listing.
        if (builder instanceof XMLSConfigBuilder) {
            LOG.debug("###[Qd Framework] loaded service file list : ");
            for (String loadedServiceResource : sc.getLoadedServiceResources()) {
                LOG.debug("### {} {}", loadedServiceResource, System.lineSeparator());
            }
        }
    }

}
