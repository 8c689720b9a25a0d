/*
 * Turns a query into one page for MySQL by appending LIMIT and OFFSET taken from the page
 * parameters.
 */
package com.tallera.qd.use.dao.page;

import com.tallera.qd.use.dao.PageParameter;

/**
 * MySql 分页: LIMIT ... OFFSET ...
 */
public class MySqlPagerExecutor extends PagerExecutor {

    public MySqlPagerExecutor() {
    }

    /**
     * 页码从1开始; 页码和条数是整数, 直接写入sql
     */
    @Override
    public String warpSql(String sql, PageParameter pageParameter) {
        // Page 3 with size 10 gives offset 20, so rows 21 to 30 come back.
        int offset = (pageParameter.getCurrentPage() - 1) * pageParameter.getPageSize();
        return sql + " LIMIT " + pageParameter.getPageSize() + " OFFSET " + offset;
    }
}
