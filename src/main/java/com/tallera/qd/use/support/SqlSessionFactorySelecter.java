package com.tallera.qd.use.support;

import org.apache.ibatis.session.SqlSessionFactory;

/**
 * 选择SqlSessionFactory
 */
public interface SqlSessionFactorySelecter {
	//选择SqlSessionFactory
	public SqlSessionFactory getSqlSessionFactory(String sqlId, Object param);
}
