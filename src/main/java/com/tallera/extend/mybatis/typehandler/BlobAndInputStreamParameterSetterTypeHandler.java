/*
 * MyBatis type handler that passes an InputStream straight to the statement as a binary parameter;
 * reading a column back through it throws UnsupportedOperationException.
 */
package com.tallera.extend.mybatis.typehandler;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * 将java.io.InputStream作为BLOB参数设置的TypeHandler, 只负责参数设置<br>
 * <br>
 * 用法:<br>
 * 
 * #{object.blobProperty, typeHandler=com.tallera.extend.mybatis.typehandler.BlobAndInputStreamParameterSetterTypeHandler}
 */
public class BlobAndInputStreamParameterSetterTypeHandler extends BaseTypeHandler<InputStream> {

	static final String ERROR_INFO = "本类只负责参数设置部分, BLOB提取参见本人博客";

	@Override
	public InputStream getNullableResult(ResultSet rs, String columnName) throws SQLException {
		throw new UnsupportedOperationException(ERROR_INFO);
	}

	@Override
	public InputStream getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		throw new UnsupportedOperationException(ERROR_INFO);
	}

	@Override
	public InputStream getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		throw new UnsupportedOperationException(ERROR_INFO);
	}

	@Override
	public void setNonNullParameter(PreparedStatement ps, int i, InputStream parameter, JdbcType jdbcType)
			throws SQLException {
		// No length is given, so the driver reads the stream to its end when the statement runs;
		// the stream must stay open until then, and this handler never closes it.
		ps.setBinaryStream(i, parameter);
	}
}
