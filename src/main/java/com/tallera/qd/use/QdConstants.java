package com.tallera.qd.use;

import com.tallera.support.constant.BaseConstants;

/**
 * The bean name values must match the bean names declared in the Spring configuration files.
 */
public interface QdConstants extends BaseConstants {

    /**
     * CoreDao bean 在spring配置文件中bean的name。
     */
    String SPRING_BEAN_NAME_COREDAO = "coreDao";

    /**
     * CoreService bean 在spring配置文件中bean的name。
     */
    String SPRING_BEAN_NAME_CORESERVICE = "coreService";

    /**
     * BaseService bean 在spring配置文件中bean的name。
     */
    String SPRING_BEAN_NAME_BASESERVICE = "baseService";

    /**
     * serviceFactory bean 在spring配置文件中bean的name。
     */
    String SPRING_BEAN_NAME_SERVICEFACTORY = "serviceFactory";

    /**
     * 框架名称。
     */
    String FRAMEWORK_NAME = "Qd Framework";
}
