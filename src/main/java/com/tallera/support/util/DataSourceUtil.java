/*
 * Extracts the url, username and password from a MyBatis PooledDataSource or a Druid
 * DruidDataSource and renders them as a log line with the password masked. getOriginDesciptionInfo
 * tries MyBatis first and then Druid, and returns a three-element array from the first match, or
 * an empty array when neither type applies.
 */
package com.tallera.support.util;

import cn.hutool.core.util.ClassLoaderUtil;
import cn.hutool.core.util.StringUtil;

import com.alibaba.druid.pool.DruidDataSource;

import javax.sql.DataSource;

import org.apache.ibatis.datasource.pooled.PooledDataSource;

/**
 * 数据源工具
 * <p>
 * 当前仅支持Druid和Mybatis包装类
 */
public final class DataSourceUtil {
    private DataSourceUtil() {
        // Throwing here blocks instantiation even through reflection.
        throw new Error("do not init this class");
    }

    public static String[] getOriginDesciptionInfo(DataSource ds) {
        String[] configInfo = ifMybatisDataSource(ds); // NOSONAR
        // A non-empty array means the type matched, so the later check is skipped.
        if (configInfo.length > 0) {
            return configInfo;
        }

        configInfo = ifDruidDataSource(ds);
        if (configInfo.length > 0) {
            return configInfo;
        }

        return configInfo;
    }

    public static String getDesciptionInfo(DataSource ds) {
        String[] configInfo = getOriginDesciptionInfo(ds);

        if (configInfo.length == 0) {
            // Placeholder values keep indexes 0 and 1 valid in format when the data source is of
            // an unknown type.
            configInfo = new String[]{"NONE", "NO-USER", "NO-password"};
        }

        return format(configInfo);
    }

    private static String format(String[] configInfo) {
        // Only the first two elements are printed; the password always appears as asterisks.
        return StringUtil.format("url : [ {} ] ; username : [ {} ] ; password : [ ****** ]", configInfo[0], configInfo[1]);
    }

    private static String[] ifMybatisDataSource(DataSource ds) {
        String presentCls = "org.apache.ibatis.datasource.pooled.PooledDataSource";
        // Checks that the class is on the classpath before the instanceof test; if either check
        // fails, the result is the empty array.
        if (!ClassLoaderUtil.isPresent(presentCls)) {
            return new String[0];
        }
        if (!(ds instanceof PooledDataSource)) {
            return new String[0];
        }

        PooledDataSource pDataSource = (PooledDataSource) ds;

        return new String[]{pDataSource.getUrl(), pDataSource.getUsername(), pDataSource.getPassword()};
    }

    private static String[] ifDruidDataSource(DataSource ds) {
        String presentCls = "com.alibaba.druid.pool.DruidDataSource";
        if (!ClassLoaderUtil.isPresent(presentCls)) {
            return new String[0];
        }
        if (!(ds instanceof DruidDataSource)) {
            return new String[0];
        }

        DruidDataSource pDataSource = (DruidDataSource) ds;

        return new String[]{pDataSource.getUrl(), pDataSource.getUsername(), pDataSource.getPassword()};
    }

}
