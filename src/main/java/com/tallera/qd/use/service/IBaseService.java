/*
 * Data-access operations, each keyed by a statement id plus a parameter object, with a paged
 * select variant that takes a PageParameter.
 */
package com.tallera.qd.use.service;

import com.tallera.qd.use.dao.PageParameter;

import java.util.List;

public interface IBaseService {

	<E> List<E> selectList(String sqlId, Object param);

	<E> List<E> selectListByPage(String sqlId, Object param, PageParameter pageParameter);

	<T> T selectOneDirect(String sqlId, Object param);

	Object insert(String sqlId, Object param);

	int update(String sqlId, Object param);

	int delete(String sqlId, Object param);
}
