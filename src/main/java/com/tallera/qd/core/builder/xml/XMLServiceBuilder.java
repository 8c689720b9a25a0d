/*
 * Parses one service file: every service node under the service-config root becomes a
 * ServiceEntity registered on the shared configuration, and its action nodes are then built by
 * XMLActionBuilder against that entity. After all services are handled the file is recorded as
 * loaded, which XMLSConfigBuilder uses to skip repeated includes.
 */
package com.tallera.qd.core.builder.xml;

import com.tallera.qd.core.builder.BaseBuilder;
import com.tallera.qd.core.factory.SConfiguration;
import com.tallera.qd.core.factory.support.ServiceEntity;

import java.io.InputStream;
import java.util.List;

import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;

public class XMLServiceBuilder extends BaseBuilder{
    
    /**
     * service文件的XPath解析器
     */
    private XPathParser parser;
    
    private String resource;
    
    public XMLServiceBuilder(InputStream inputStream,SConfiguration configuration,String resource) {
        // This path applies the configuration's variables to the service file and sets no entity
        // resolver.
        this(new XPathParser(inputStream, false, configuration.getVariables(), null), configuration,resource);
    }
    
    public XMLServiceBuilder(XPathParser parser,SConfiguration configuration,String resource) {
        super(configuration);
        this.parser = parser;
        this.resource = resource;
    }

    @Override
    protected Object doParse() {
        /*
         *   <service-config namespace="yhServices">
         *      <service id="yhService">
         *      </service>
         *   </service-config>
         */
        XNode context = parser.evalNode("/service-config");
        String namespace = context.getStringAttribute("namespace");
        
        List<XNode> evalNodes = context.evalNodes("service");
        
        evalNodes.forEach(serviceNode->{
            ServiceEntity entity = doParseService(serviceNode,namespace);
            // Service ids must be unique across every file loaded into this configuration, not
            // only within this file.
            if (configuration.containServiceDefinition(entity.getId())) {
                String errorInfo = String.format("duplicate service id : [ %s ]", entity.getId());
                throw new IllegalArgumentException(errorInfo);
            }
            // The service is registered before its actions are parsed, so an action error such as
            // a duplicate name is thrown after the service is already in the configuration.
            configuration.addServiceDefinition(entity);
            parseActionGroup(serviceNode.evalNodes("action"),entity,configuration);
        });
        // Reached only if no service or action threw, so a failed file is not marked as loaded.
        configuration.addLoadedResource(resource);
        
        return null;
    }

    private ServiceEntity doParseService(XNode serviceNode,String namespace) {
        String identiy = generateIdentiyFromSeriveEntity(serviceNode,namespace);
        // The location records the file name, so each service can be traced to its source.
        return new ServiceEntity(identiy).setLocation(resource);
    }

    // namespace 暂未参与标识生成，直接使用service节点的id属性
    private String generateIdentiyFromSeriveEntity(XNode serviceNode,String namespace) {
        return serviceNode.getStringAttribute("id");
    }

    private void parseActionGroup(List<XNode> actionNodes,ServiceEntity se,SConfiguration configuration) {
        actionNodes.forEach(actionNode->{
            XMLActionBuilder builder = new XMLActionBuilder(actionNode,se,configuration);
            builder.parse();
        });
    }

}
