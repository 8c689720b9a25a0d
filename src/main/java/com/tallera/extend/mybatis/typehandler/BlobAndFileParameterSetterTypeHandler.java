/*
 * MyBatis type handler that sends a file's full contents as a binary parameter. Its three read
 * methods throw UnsupportedOperationException, so it can only be used to set statement parameters.
 */
package com.tallera.extend.mybatis.typehandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * 将java.io.File的内容作为BLOB参数设置的TypeHandler, 只负责参数设置<br>
 * <br>
 * 用法:<br>
 * 
 * #{object.blobProperty, typeHandler=com.tallera.extend.mybatis.typehandler.BlobAndFileParameterSetterTypeHandler}
 */
public class BlobAndFileParameterSetterTypeHandler extends BaseTypeHandler<File> {

	static final String ERROR_INFO = "本类只负责参数设置部分, BLOB提取参见本人博客";

	@Override
	public File getNullableResult(ResultSet rs, String columnName) throws SQLException {
		throw new UnsupportedOperationException(ERROR_INFO);
	}

	@Override
	public File getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		throw new UnsupportedOperationException(ERROR_INFO);
	}

	@Override
	public File getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		throw new UnsupportedOperationException(ERROR_INFO);
	}

	@Override
	public void setNonNullParameter(PreparedStatement ps, int i, File parameter, JdbcType jdbcType)
			throws SQLException {
		ByteArrayInputStream bis;
		try {
			// The whole file is loaded into memory first, so a 5 MB file becomes a 5 MB byte
			// array; a missing or unreadable file is rethrown as an unchecked exception rather
			// than as SQLException.
			bis = new ByteArrayInputStream(FileUtils.readFileToByteArray(parameter));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Null files never reach this method, because BaseTypeHandler sends null parameters to
		// setNull with the jdbcType instead.
		ps.setBinaryStream(i, bis);
	}
}
