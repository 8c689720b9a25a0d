/*
 * Implements IBaseService by passing each call unchanged to an injected ICoreDao. Any exception is
 * rethrown through hutool's ExceptionUtil.wrapRuntime, so callers only ever see unchecked
 * exceptions: runtime ones pass through as they are and checked ones are wrapped.
 */
package com.tallera.qd.use.service.impl;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.tallera.qd.use.dao.ICoreDao;
import com.tallera.qd.use.dao.PageParameter;
import com.tallera.qd.use.service.IBaseService;

import java.util.List;

/**
 * 基础service实现,委托ICoreDao执行,异常统一包装为运行时异常
 */
public class BaseServiceImpl implements IBaseService {

    /**
     * Starts null and is set only through setCoreDao, which must run before any operation is
     * called.
     */
    private ICoreDao coreDao;

    public ICoreDao getCoreDao() {
        return coreDao;
    }

    public void setCoreDao(ICoreDao coreDao) {
        this.coreDao = coreDao;
    }

    @Override
    public int delete(String sqlId, Object param) {
        try {
            return coreDao.delete(sqlId, param);
        } catch (Exception e) {
            // The same catch-and-wrap pattern appears in every method, so the unchecked contract
            // holds across the whole interface.
            throw ExceptionUtil.wrapRuntime(e);
        }
    }

    @Override
    public Object insert(String sqlId, Object param) {
        try {
            return coreDao.insert(sqlId, param);
        } catch (Exception e) {
            throw ExceptionUtil.wrapRuntime(e);
        }
    }

    @Override
    public <E> List<E> selectList(String sqlId, Object param) {
        try {
            return coreDao.selectList(sqlId, param);
        } catch (Exception e) {
            throw ExceptionUtil.wrapRuntime(e);
        }
    }

    @Override
    public <E> List<E> selectListByPage(String sqlId, Object param, PageParameter pageParameter) {
        try {
            return coreDao.selectListByPage(sqlId, param, pageParameter);
        } catch (Exception e) {
            throw ExceptionUtil.wrapRuntime(e);
        }
    }

    @Override
    public <T> T selectOneDirect(String sqlId, Object param) {
        try {
            return coreDao.selectOneDirect(sqlId, param);
        } catch (Exception e) {
            throw ExceptionUtil.wrapRuntime(e);
        }
    }

    @Override
    public int update(String sqlId, Object param) {
        try {
            return coreDao.update(sqlId, param);
        } catch (Exception e) {
            throw ExceptionUtil.wrapRuntime(e);
        }
    }


}
