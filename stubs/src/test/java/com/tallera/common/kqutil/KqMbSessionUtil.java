package com.tallera.common.kqutil;

import com.github.miemiedev.mybatis.paginator.domain.PageBounds;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * Stand-in for another product's static database helper (KqMbSessionUtil), which
 * projectadapter.BdcCoreDao finds by name and calls through reflection. Test classpath only.
 * Each call opens an auto-commit session on the SqlSessionFactory the test sets, runs the
 * statement and closes the session; getSqlSession hands an open session to the caller.
 */
public class KqMbSessionUtil {

	private static SqlSessionFactory sqlSessionFactory;

	public static void setSqlSessionFactory(SqlSessionFactory factory) {
		sqlSessionFactory = factory;
	}

	public static <E> List<E> selectList(String sqlId, Object param) {
		try (SqlSession session = sqlSessionFactory.openSession(true)) {
			return session.selectList(sqlId, param);
		}
	}

	/**
	 * PageBounds is a RowBounds (offset from its page and limit), so MyBatis returns that page.
	 */
	public static <E> List<E> selectList(String sqlId, Object param, PageBounds pageBounds) {
		try (SqlSession session = sqlSessionFactory.openSession(true)) {
			return session.selectList(sqlId, param, pageBounds);
		}
	}

	public static <T> T selectOne(String sqlId, Object param) {
		try (SqlSession session = sqlSessionFactory.openSession(true)) {
			return session.selectOne(sqlId, param);
		}
	}

	public static Integer insert(String sqlId, Object param) {
		try (SqlSession session = sqlSessionFactory.openSession(true)) {
			return session.insert(sqlId, param);
		}
	}

	public static Integer update(String sqlId, Object param) {
		try (SqlSession session = sqlSessionFactory.openSession(true)) {
			return session.update(sqlId, param);
		}
	}

	public static Integer delete(String sqlId, Object param) {
		try (SqlSession session = sqlSessionFactory.openSession(true)) {
			return session.delete(sqlId, param);
		}
	}

	/**
	 * The caller closes the session.
	 */
	public static SqlSession getSqlSession(String sqlId, Object param) {
		return sqlSessionFactory.openSession(true);
	}
}
