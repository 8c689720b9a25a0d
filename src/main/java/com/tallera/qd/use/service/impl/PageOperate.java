/*
 * A pagination strategy interface with a nested Builder. The Builder returns
 * PageOperateByPageHelper when the PageHelper class can be loaded, and PageOperateBySelf when it
 * cannot.
 */
package com.tallera.qd.use.service.impl;

import cn.hutool.core.util.ClassLoaderUtil;

import com.tallera.qd.core.factory.ActionDefinition;
import com.tallera.qd.core.invoke.ServiceContext;
import com.tallera.qd.use.dao.ICoreDao;

public interface PageOperate {
    Object doIt(ActionDefinition aEntity, ServiceContext sc);
    
    class Builder {
        /**
         * 是否集成分页插件pagehelper
         */
        private static final boolean IS_PAGINATOR_BY_THIRD_PLUGIN = ClassLoaderUtil.isPresent("com.github.pagehelper.PageHelper");
        public static PageOperate getInstance(ICoreDao dao) {
            if (IS_PAGINATOR_BY_THIRD_PLUGIN) {
                return new PageOperateByPageHelper(dao);
            } else {
                return new PageOperateBySelf(dao);
            }
        }
    }
}
