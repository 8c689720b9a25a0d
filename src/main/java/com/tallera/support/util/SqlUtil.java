/*
 * Shows the SQL text a MyBatis mapped statement produces for a parameter, and runs a plain SQL
 * query over a JDBC connection, returning each row as a map of column names to string values. The
 * showSql overloads look up the statement in a Configuration and bind the parameter after wrapping
 * it. The instance selectAll prepares the SQL on the held connection and hands the statement to
 * the static selectAll. The static selectAll reads every row and then closes the result set and
 * the statement.
 */
package com.tallera.support.util;

import cn.hutool.core.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.defaults.DefaultSqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class SqlUtil {
	
	private static final Logger LOG = LoggerFactory.getLogger(SqlUtil.class);

	/**
	 * Stays null when the no-argument constructor is used; selectAll(String) then returns null
	 * without running anything.
	 */
	private Connection connection;

	public SqlUtil() {
	}

	public SqlUtil(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Returns the SQL text of the mapped statement bound to the given parameter.
	 */
	public static String showSql(SqlSession session, String sqlId, Object param) {

		return showSql(session.getConfiguration(), sqlId, param);
	}

	/**
	 * Returns the SQL text of the mapped statement bound to the given parameter.
	 */
	public static String showSql(Configuration config, String sqlId, Object param) {

		// The parameter is wrapped first, so a List or array argument resolves under the "list" or
		// "array" key inside the mapped SQL.
		return config.getMappedStatement(sqlId).getBoundSql(wrapCollection(param)).getSql();
	}

	// wraps lists and arrays the same way MyBatis does ("list" / "array" keys)
	private static Object wrapCollection(Object object) {
		// A null argument or any other object skips both branches and is returned unchanged.
		if (object instanceof List) {
			DefaultSqlSession.StrictMap<Object> map = new DefaultSqlSession.StrictMap<>();
			map.put("list", object);
			return map;
		} else if (object != null && object.getClass().isArray()) {
			DefaultSqlSession.StrictMap<Object> map = new DefaultSqlSession.StrictMap<>();
			map.put("array", object);
			return map;
		}
		return object;
	}

	public <E> List<E> selectAll(String sql) {
		if (null == connection)
			return null;
		PreparedStatement pstmt;
		try {
			pstmt = connection.prepareStatement(sql);
			return selectAll(pstmt);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (RuntimeException e) {
			throw e;
		} finally {
			// The connection is closed here whether the query succeeded or threw.
			JdbcUtils.closeConnection(connection);
		}
	}

	/**
	 * The rows are built as List<Map<String, Object>> and cast without a check, so E must be a map
	 * type at the call site.
	 */
	static <E> List<E> selectAll(PreparedStatement pstmt) {
		if (null == pstmt)
			return null;
		ResultSet rst = null;
		ResultSetMetaData rstMetaData = null;
		List<Map<String, Object>> resultList = new ArrayList<>();
		try {
			rst = pstmt.executeQuery();
			rstMetaData = rst.getMetaData();
			int cnt = rstMetaData.getColumnCount();
			while (rst.next()) {
				Map<String, Object> dataMap = new HashMap<>();
				for (int i = 1; i <= cnt; i++) {
					String colName = rstMetaData.getColumnName(i);
					// Every column is read as a string, and a null or empty value is stored as "".
					// Duplicate column names collapse into a single map key.
					String colValue = (String) StringUtil.defaultIfEmpty(rst.getString(colName), "");

					dataMap.put(colName, colValue);
				}
				resultList.add(dataMap);
			}

			return (List<E>) resultList;
		} catch (SQLException e) {
			LOG.error("there is a error occure in SqlUtil class", e);
			throw new RuntimeException(e);
		} finally {
			// Both are closed even when the query throws, after the error has been logged.
			JdbcUtils.closeResultSet(rst);
			JdbcUtils.closeStatement(pstmt);
		}
	}
}
