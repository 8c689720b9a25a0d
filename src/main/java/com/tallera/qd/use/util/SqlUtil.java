/*
 * Runs a SQL query on a held JDBC Connection and turns each row into a map from column name to
 * string value, storing null or empty values as empty strings. The instance selectAll prepares the
 * statement and hands it to the static overload, which reads the rows and then closes the result
 * set and statement. The instance method then closes the connection, so each SqlUtil instance can
 * run one query. showSql only delegates to the support SqlUtil.
 */
package com.tallera.qd.use.util;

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

import org.apache.ibatis.session.SqlSession;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

@Deprecated
public class SqlUtil {
	private Connection connection;

	SqlUtil() {
	}

	SqlUtil(Connection connection) {
		this.connection = connection;
	}
	
	/** 
	 *  @Title: showSql
	 *  @Description: 输出sql内容
	 *  @param session
	 *  @param sqlId
	 *  @param param
	 *  @return sql内容
	 */
	public static String showSql(SqlSession session, String sqlId, Object param) {
		return com.tallera.support.util.SqlUtil.showSql(session,sqlId,param);
	}

	/** 
	 *  @Title: selectAll
	 *  @Description: 执行查询sql并为每一个属性做tostring操作
	 *  @param sql
	 *  @return
	 */
	public <E> List<E> selectAll(String sql) {
		// Returns null rather than throwing when the object was built with the no-argument
		// constructor.
		if(null == connection) {
			return null ;
		}
		try {
			PreparedStatement pstmt = connection.prepareStatement(sql);
			return selectAll(pstmt);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch(RuntimeException e) {
			throw e;
		} finally {
			// Runs on success and on failure alike, so the connection is closed after any call.
			JdbcUtils.closeConnection(connection);
		}
	}

	static <E> List<E> selectAll(PreparedStatement pstmt) {
		if(null == pstmt) {
			return null ;
		}
		ResultSet rst = null;
		ResultSetMetaData rstMetaData = null;
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		try {
			rst = pstmt.executeQuery();
			rstMetaData = rst.getMetaData();
			int cnt = rstMetaData.getColumnCount();
			while (rst.next()) {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				for (int i = 1; i <= cnt; i++) {
					String colName = rstMetaData.getColumnName(i);
					// Values are read by column name, so duplicate column names collapse to a
					// single entry in dataMap.
					String colValue = (String) StringUtil.defaultIfEmpty(rst.getString(colName),"");
					dataMap.put(colName, colValue);
				}
				resultList.add(dataMap);
			}
			// Unchecked cast: the rows are always maps, so E must be Map<String,Object> for
			// callers to use the result.
			return (List<E>)resultList;
		} catch (SQLException e) {
			LoggerFactory.getLogger(SqlUtil.class).error("there is a error occure in SqlUtil class",e);
			throw new RuntimeException(e);
		} finally {
			// Errors while closing are only printed, so they never replace the returned list or
			// the query's own exception.
			try {
				if (rst != null) {
					rst.close();
					rst = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
