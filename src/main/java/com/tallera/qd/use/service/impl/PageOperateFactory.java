/*
 * Holds one lazily created pagination strategy for the whole process. The first getSingleton call
 * builds it with that call's dao, and the dao arguments of later calls are ignored.
 */
package com.tallera.qd.use.service.impl;

import com.tallera.qd.use.dao.ICoreDao;

public final class PageOperateFactory {
    private static PageOperateAdapter instance;

    private PageOperateFactory() {
    }


    public static PageOperateAdapter getSingleton(ICoreDao dao) {
        if (null == instance) {
            // The cast holds because both strategies the Builder can return implement
            // PageOperateAdapter.
            instance = (PageOperateAdapter) PageOperate.Builder.getInstance(dao);
        }

        return instance;
    }

    /**
     * Assignment is allowed only while no strategy exists; once one has been set or built by
     * getSingleton, this call throws.
     */
    public static void setInstance(PageOperateAdapter instanceParam) {
        if (instance != null) {
            throw new RuntimeException("禁止再次赋值!");
        }
        instance = instanceParam;
    }

}
