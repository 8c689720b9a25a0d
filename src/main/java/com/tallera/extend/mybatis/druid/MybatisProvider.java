package com.tallera.extend.mybatis.druid;

import org.apache.ibatis.mapping.MappedStatement;

/**
 * Mybatis 提供者标识对象<br>
 * 标识String sql语句要拼接的SqlID和上下文的提供者
 *
 */
interface MybatisProvider {
	/**
	 * Lets Druid-side code reach the MyBatis statement, and so its id, behind a proxied statement.
	 */
	MappedStatement getMS();
}
