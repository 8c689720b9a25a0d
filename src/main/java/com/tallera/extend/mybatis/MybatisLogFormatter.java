/*
 * Builds log text for a MyBatis statement. getSQL takes the SQL from SqlUtil.showSql. If that SQL
 * holds '?' placeholders, the value of each parameter mapping is resolved and spliced in, in
 * order. constructBasicLogInfo adds the statement id and the parameter text, cut to 3000
 * characters. All members are static and share no mutable state.
 */
package com.tallera.extend.mybatis;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StringUtil;

import com.alibaba.druid.sql.SQLUtils;
import com.tallera.support.util.SqlUtil;

import java.util.List;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.type.TypeHandlerRegistry;

/**
 * 格式化SQL语句
 */
public class MybatisLogFormatter {
	/**
	 * 负责获取sql语句
	 * @param ms Origin MappedStatement
	 * @param parameter param object
	 * @return sql string
	 */
	public static String getSQL(MappedStatement ms, Object parameter) {
		String sql = SqlUtil.showSql(ms.getConfiguration(), ms.getId(), parameter);
		return formatSQL(sql, ms, parameter);
	}

	/**
	 * 格式化SQL语句
	 * @param sql
	 * @param ms
	 * @param param
	 * @return
	 */
	private static String formatSQL(String sql, MappedStatement ms, Object param) {
		// With no placeholder there is nothing to fill, so the bound SQL is never built.
		if(!StringUtil.contains(sql, '?')) {
			return sql;
		}
		List<Object> sqlFormatParams = CollectionUtil.newArrayList();
		// Its parameter mappings are listed in placeholder order, so the n-th value fills the n-th
		// '?'.
		BoundSql boundSql = ms.getBoundSql(param);
		Configuration configuration = ms.getConfiguration();
		Object parameterObject = boundSql.getParameterObject();
		TypeHandlerRegistry typeHandlerRegistry = ms.getConfiguration().getTypeHandlerRegistry();
		// 处理参数对象
		for (ParameterMapping pm : boundSql.getParameterMappings()) {
			Object value = null;//装饰后的参数值
			String propertyName = pm.getProperty();
			// Additional parameters are checked first, such as values bound inside the mapper XML.
			// After them come a null parameter, a parameter type with a type handler, and finally
			// a property lookup.
			if (boundSql.hasAdditionalParameter(propertyName)) {
				value = boundSql.getAdditionalParameter(propertyName);
			} else if (parameterObject == null) {
				value = null;
			} else if (typeHandlerRegistry.hasTypeHandler(parameterObject.getClass())) {
				value = parameterObject;
			} else {
				// Otherwise the property path is read reflectively from the parameter object, for
				// example "name" through getName() or a map key.
				MetaObject metaObject = configuration.newMetaObject(parameterObject);
				value = metaObject.getValue(propertyName);
			}
			sqlFormatParams.add(value);
		}
		// 使用自己的类库
		sql = formatSqlBySelf(sql, sqlFormatParams);
		return sql;
	}
	private static String formatSqlBySelf(String sql, List<Object> sqlFormatParams) {
		// Example: "a=? and b=?" with values ["x", null] becomes "a=x and b=?" with from=3, then
		// "a=x and b=NULL".
		int from = 0;
		for(Object object : sqlFormatParams) {
			int index = sql.indexOf('?', from);
			// When there are more values than '?', the extra values are dropped. When there are
			// fewer values, the remaining '?' stay as they are.
			if(index < 0) {
				break;
			}
			// null prints as NULL. The next search starts after the value, so a '?' inside it is
			// not filled. Values go in unquoted, so abc shows as abc and not 'abc'.
			String value = Convert.toStr(object, "NULL");
			sql = sql.substring(0, index) + value + sql.substring(index + 1);
			from = index + value.length();
		}
		return sql;
	}

	/**
	 * Passes the SQL and values to Druid's SQLUtils.format using the Oracle dialect.
	 */
	static String formatSqlByDruid(String sql, List<Object> sqlFormatParams) {
		return SQLUtils.format(sql, "oracle", sqlFormatParams);
	}

	/**
	 * 构造Mybatis的基础日志
	 * @return String
	 */
	public static String constructBasicLogInfo(MappedStatement ms, Object param) {
		return constructBasicLogInfo(getSQL(ms, param), ms, param);
	}
	private final static String LINE_SPERATER = System.lineSeparator();
	public static String constructBasicLogInfo(String sql,MappedStatement ms, Object param){
		// Output has three labelled lines: the sqlId, the parameter context, then the SQL indented
		// by four spaces. Each line ends with the platform line separator.
		StringBuilder sb = new StringBuilder("current sqlId is [ ");
		sb.append(ms.getId());
		sb.append(" ]");sb.append(LINE_SPERATER);
		sb.append("current context is : [ ");
		sb.append(formatContext(param));
		sb.append(" ]");sb.append(LINE_SPERATER);
		sb.append("current sql which execute is :");sb.append(LINE_SPERATER);
		sb.append("    ");sb.append(sql);sb.append(LINE_SPERATER);
		return sb.toString();
	}
	public static String formatContext(Object context) {
		// A null context gives "NULL". Otherwise toString() is cut to its first 3000 characters so
		// large parameters do not flood the log.
		return ObjectUtil.isNull(context)?"NULL":StringUtil.subPre(ObjectUtil.toString(context), 3000) ;
	}

	/**
	 * 去掉SQL语句换行符和空格，压缩成一行。
	 * @param original
	 * @return new String
	 */
	@SuppressWarnings("unused")
	private String compressSQL(String original) {
		// Removes CR and LF characters, then turns each run of two or more whitespace characters
		// into one space.
		return original.replaceAll("\r|\n", "")
				.replaceAll("\\s{2,}", " ");
	}
}
