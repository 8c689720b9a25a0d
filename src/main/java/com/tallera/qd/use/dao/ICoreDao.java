/*
 * Declares the MyBatis operations addressed by mapped statement id plus parameter: list and paged
 * reads, single-row reads, and inserts, updates and deletes that return counts.
 */
package com.tallera.qd.use.dao;

import java.util.List;

@Deprecated
public interface ICoreDao extends IMybatisSessionExposer {
    
    <E> List<E> selectList(String sqlId, Object param);

    <E> List<E> selectListByPage(String sqlId, Object param, PageParameter pageParameter);

    <T> T selectOneDirect(String sqlId, Object param);

    Object selectObject(String sqlId, Object param);


    int insert(String sqlId, Object param);

    int update(String sqlId, Object param);

    int delete(String sqlId, Object param);
}
