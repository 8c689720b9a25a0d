/*
 * Extends Druid's pooled data source only to log failures when it opens a physical connection. The
 * URL, user name, SQL error code, SQL state and full stack trace are logged at error level. The
 * same exception is then rethrown, so the pool's own failure handling still runs.
 */
package com.tallera.extend.druid;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.alibaba.druid.pool.DruidAbstractDataSource;
import com.alibaba.druid.pool.DruidDataSource;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 一个增加了详细日志描述的 Druid 数据池
 */
public class DruidSelfDesciptionDataSource extends DruidDataSource {

	private static Logger LOG = LoggerFactory.getLogger(DruidSelfDesciptionDataSource.class);

	private static final long serialVersionUID = 1L;

	@Override
	public DruidAbstractDataSource.PhysicalConnectionInfo createPhysicalConnection() throws SQLException {
		try {
			return super.createPhysicalConnection();
		} catch (SQLException e) {
			LOG.error("create connection error, url: {}, username : {}, errorCode : {} , state : {} ,stack is {} {}", jdbcUrl, getUsername(),
					e.getErrorCode(), e.getSQLState(), System.lineSeparator(), ExceptionUtil.stacktraceToString(e));
			throw e;
		}
	}

}
