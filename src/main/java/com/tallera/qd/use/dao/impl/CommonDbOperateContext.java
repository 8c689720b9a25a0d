/*
 * Holds what one database operation needs: the open session, the statement id, the caller's raw
 * parameter and a normalized form of it computed once at construction.
 */
package com.tallera.qd.use.dao.impl;

import cn.hutool.core.map.MapUtil;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.type.SimpleTypeRegistry;

/**
 * <p>
 * 常规数据库操作上下文
 * </p>
 */
final class CommonDbOperateContext {

    private String sqlId;

    private SqlSession sqlSession;

    private Object param;

    private final Object dealedParam;

    private CommonDbOperateContext(SqlSession sqlSession, String sqlId, Object param) {
        this.sqlId = sqlId;
        this.param = param;
        this.sqlSession = sqlSession;
        this.dealedParam = preDealParam(param);
    }

    /**
     * Normalizes the parameter for MyBatis: null becomes an empty map, a simple type such as the
     * Integer 42 becomes the map {value=42} so mappers read it as value, and any other object
     * passes through unchanged.
     */
    private Object preDealParam(Object param) {
        if (null == param) {
            return MapUtil.newHashMap();
        }
        
        if (SimpleTypeRegistry.isSimpleType(param.getClass())) {
            return MapUtil.of ("value", param);
        }
        return param;
    }

    public static CommonDbOperateContext of(SqlSession sqlSession, String sqlId, Object param) {
        return new CommonDbOperateContext(sqlSession, sqlId, param);
    }

    public SqlSession getSqlSession() {
        return sqlSession;
    }

    public Object getParam() {
        return param;
    }

    public Object getDealedParam() {
        return dealedParam;
    }

    public String getSqlId() {
        return sqlId;
    }
}
