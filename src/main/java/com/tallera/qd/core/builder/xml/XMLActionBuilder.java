/*
 * Turns one action node of a service file into an ActionEntity and attaches it to the owning
 * service. The action name comes from the node's attribute, while every other setting is read from
 * its child properties. When a ref property is present the action is built without any SQL
 * settings; otherwise sqlId and sqlType are read as well, along with the optional SQL-related
 * keys. Each built action goes through a duplicate check on the service before being added.
 */
package com.tallera.qd.core.builder.xml;

import cn.hutool.core.util.StringUtil;

import com.tallera.qd.core.builder.BaseBuilder;
import com.tallera.qd.core.factory.SConfiguration;
import com.tallera.qd.core.factory.support.ActionEntity;
import com.tallera.qd.core.factory.support.ServiceEntity;

import java.util.Properties;

import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.parsing.XNode;

/**
 * xml action 节点构建器
 */
public class XMLActionBuilder extends BaseBuilder{
    
    /**
     * Only this key is read as an attribute of the action node; the other constants name child
     * properties.
     */
    public static final String NAME_ATTRIBUTE = "name";
    
    public static final String SQLID_ATTRIBUTE = "sqlId";
    
    public static final String SQLTYPE_ATTRIBUTE = "sqlType";
    
    public static final String RESULT_ATTRIBUTE = "result";
    
    public static final String RESULTTYPE_ATTRIBUTE = "resultType";
    
    public static final String ISPAGE_ATTRIBUTE = "isPage";
    
    public static final String PARAMETER_ATTRIBUTE = "parameter";
    
    public static final String CONDITION_ATTRIBUTE = "condition";
    
    public static final String HANDLER_ATTRIBUTE = "handler";
    
    public static final String REF_ATTRIBUTE = "ref";
    
    public static final String VALIDATER_ATTRIBUTE = "validater";
    
    /**
     * action context 节点
     */
    private XNode context;
    
    /**
     * Service that receives the built action; all action builders for one service node are given
     * the same entity.
     */
    private final ServiceEntity se;
    
    public XMLActionBuilder(XNode context,ServiceEntity se,SConfiguration configuration) {
        super(configuration);
        this.context = context;
        this.se = se;
    }

    @Override
    protected Object doParse() {
        String actionName = context.getStringAttribute(NAME_ATTRIBUTE);
        Properties properties = context.getChildrenAsProperties();
        
        ActionEntity.Builder builder = new ActionEntity.Builder(actionName);
        // A result property is required: if it is absent, get returns null and toString throws a
        // NullPointerException.
        String result = properties.get(RESULT_ATTRIBUTE).toString();
        builder.result(result);
        String parameter = (String) properties.get(PARAMETER_ATTRIBUTE);
        // A missing parameter is stored as an empty string instead of null.
        if (null == parameter) {
            parameter = "";
        }
        builder.parameter(parameter);
        String validater = (String) properties.get(VALIDATER_ATTRIBUTE);
        builder.validater(validater);
        
        /*
         * 存在ref属性时，按非jdbc型action处理，不再解析sql相关属性
         */
        if (properties.containsKey(REF_ATTRIBUTE)) {
            String ref = properties.get(REF_ATTRIBUTE).toString();
            builder.ref(ref);
            // The ref path marks the action with the UNKNOWN command type and ignores any sqlId,
            // sqlType or other SQL keys.
            builder.sqlType(SqlCommandType.UNKNOWN.toString());
            ActionEntity action = builder.build();
            
            addActionToService(action);
            return action;
        }
        
        // Without ref, sqlId and sqlType are mandatory in the same way as result.
        String sqlId = properties.get(SQLID_ATTRIBUTE).toString();
        builder.sqlId(sqlId);
        String sqlType = properties.get(SQLTYPE_ATTRIBUTE).toString();
        builder.sqlType(sqlType);
        String resultType = (String) properties.get(RESULTTYPE_ATTRIBUTE);
        builder.resultType(resultType);
        String condition = (String) properties.get(CONDITION_ATTRIBUTE);
        builder.condition(condition);
        String dataSource = (String) properties.get("dataSource");
        builder.dataSource(dataSource);
        String isPage = (String) properties.get(ISPAGE_ATTRIBUTE);
        // isPage is set only when given; parseBoolean yields true for "true" in any letter case
        // and false for anything else, e.g. "yes".
        if (StringUtil.isNotEmpty(isPage)) {
            builder.isPage(Boolean.parseBoolean(isPage));
        }
        String handlerStr = (String) properties.get(HANDLER_ATTRIBUTE);
        builder.handler(handlerStr);
        
        ActionEntity action = builder.build();
        
        addActionToService(action);
        return action;
    }

    private void addActionToService(ActionEntity action) {
        // The check runs before addAction, so a rejected action never reaches the service; the
        // error names the action and the service id.
        if (se.containAction(action)) {
            String errorInfo = String.format("duplicate action name : [ %s ] in service id [ %s ]", action.getName(),se.getId());
            throw new IllegalArgumentException(errorInfo);
        }
        se.addAction(action);
    }

}
