/*
 * Picks a paging implementation once, at construction, from the db.type key of db.properties on
 * the classpath, and forwards every warpSql call to it.
 */
package com.tallera.qd.use.dao.page;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.map.MapUtilExtend;
import cn.hutool.core.util.ClassUtilExtend;

import com.tallera.qd.use.dao.PageParameter;

import java.io.IOException;
import java.util.Map;

import org.apache.ibatis.io.Resources;

/**
 * <p>
 * 根据 db.properties 中的 db.type 选择具体的分页实现
 * </p>
 */
public class RoutingPagerExecutor extends PagerExecutor {

    /**
     * Maps each db.type value to the fully qualified class name that is instantiated as the
     * delegate.
     */
    private static final Map<String, String> MAPPINGS = MapUtilExtend.newMapBuilder()
        .put("oracle", "com.tallera.qd.use.dao.page.OraclePagerExecutor")
        .put("mssql", "")
        .put("pgsql", "com.tallera.kqjzypt.filter.PostgrePagerExecutor")
        .put("highgosql", "com.tallera.kqjzypt.filter.HighgoPagerExecutor")
        .put("mysql", "com.tallera.qd.use.dao.page.MySqlPagerExecutor")
        .build();
        
    private final PagerExecutor under;

    public RoutingPagerExecutor() {
        try {
            // A missing db.type key falls back to oracle, and a failure reading the file is
            // rethrown unchecked, so construction fails.
            String dbType = Resources.getResourceAsProperties("db.properties").getProperty("db.type", "oracle");
            this.under = ClassUtilExtend.newInstance(MAPPINGS.get(dbType));
        } catch (IOException e) {
            throw ExceptionUtil.wrapRuntime(e);
        }
    }

    @Override
    public String warpSql(String orinSql, PageParameter pageParameter) {
        // Only the wrapping is delegated; limit itself runs in the base class.
        return this.under.warpSql(orinSql, pageParameter);
    }

}
