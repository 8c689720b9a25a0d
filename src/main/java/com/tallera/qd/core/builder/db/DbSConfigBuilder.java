/*
 * Builder over a new SConfiguration whose doParse returns null, so parse hands null to the
 * after-hooks and the listener.
 */
package com.tallera.qd.core.builder.db;

import com.tallera.qd.core.builder.BaseBuilder;
import com.tallera.qd.core.factory.SConfiguration;
import com.tallera.qd.use.dao.ICoreDao;

import javax.annotation.Resource;

public final class DbSConfigBuilder extends BaseBuilder {
	
	@Resource(name="coreDao")
	private ICoreDao coreDao;

	public DbSConfigBuilder() {
		super(new SConfiguration());
	}

	@Override
	protected Object doParse() {
		return null;
	}

}
