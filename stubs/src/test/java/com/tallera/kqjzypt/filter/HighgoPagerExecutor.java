package com.tallera.kqjzypt.filter;

import com.tallera.qd.use.dao.PageParameter;
import com.tallera.qd.use.dao.page.PagerExecutor;

/**
 * Stand-in for another product's HighGo DB paging executor, which RoutingPagerExecutor loads by
 * name for db.type "highgosql". Test classpath only: LIMIT / OFFSET of the page (pages count
 * from 1).
 */
public class HighgoPagerExecutor extends PagerExecutor {

	@Override
	public String warpSql(String sql, PageParameter pageParameter) {
		int offset = (pageParameter.getCurrentPage() - 1) * pageParameter.getPageSize();
		return sql + " LIMIT " + pageParameter.getPageSize() + " OFFSET " + offset;
	}
}
