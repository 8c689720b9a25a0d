/*
 * Turns a query into one page for Oracle by wrapping it twice and filtering on ROWNUM.
 */
package com.tallera.qd.use.dao.page;

import com.tallera.qd.use.dao.PageParameter;

/**
 * Oracle 分页: 用 ROWNUM 包装原始sql
 */
public class OraclePagerExecutor extends PagerExecutor {

    public OraclePagerExecutor() {
    }

    /**
     * 页码从1开始; 页码和条数是整数, 直接写入sql
     */
    @Override
    public String warpSql(String sql, PageParameter pageParameter) {
        int start = (pageParameter.getCurrentPage() - 1) * pageParameter.getPageSize();
        int end = start + pageParameter.getPageSize();
        // The inner filter caps the rows at end, and RN_ carries the row number outward so the
        // outer filter can drop the first start rows. Page 3 with size 10 gives start 20 and end
        // 30, which returns rows 21 to 30.
        return "SELECT * FROM (SELECT T_.*, ROWNUM RN_ FROM (" + sql + ") T_ WHERE ROWNUM <= " + end
                + ") WHERE RN_ > " + start;
    }
}
