/*
 * A mutable holder for a 1-based page number, a page size and a total row count. The pager
 * executors read only the first two to compute the row window.
 */
package com.tallera.qd.use.dao;

/**
 * 分页参数
 */
public class PageParameter {

	/** 当前页, 从1开始 */
	private int currentPage;

	/** 每页条数 */
	private int pageSize;

	/** 总记录数 */
	private int totalCount;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public String toString() {
		return "PageParameter [currentPage=" + currentPage + ", pageSize=" + pageSize + ", totalCount=" + totalCount + "]";
	}
}
