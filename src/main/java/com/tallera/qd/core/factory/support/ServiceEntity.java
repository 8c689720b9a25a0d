/*
 * Mutable service definition: created with its id, then filled action by action in list order. The
 * source file is recorded only for toString.
 */
package com.tallera.qd.core.factory.support;

import com.tallera.qd.core.factory.ActionDefinition;
import com.tallera.qd.core.factory.ServiceDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务定义实体
 */
public class ServiceEntity implements ServiceDefinition {

	private final String id;

	/** 定义所在的文件 */
	private String location;

	/**
	 * getActionGroup returns this list itself, so callers can change the service's actions through
	 * it.
	 */
	private final List<ActionDefinition> actionGroup = new ArrayList<>();

	public ServiceEntity(String id) {
		this.id = id;
	}

	public ServiceEntity setLocation(String location) {
		this.location = location;
		return this;
	}

	/**
	 * 同名的action视为同一个
	 */
	public boolean containAction(ActionDefinition action) {
		// Linear scan. Matching uses the passed action's equals, which for ActionEntity compares
		// names only.
		return actionGroup.contains(action);
	}

	public void addAction(ActionDefinition action) {
		// No duplicate check happens here; a caller that wants uniqueness calls containAction
		// first.
		actionGroup.add(action);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public List<ActionDefinition> getActionGroup() {
		return actionGroup;
	}

	@Override
	public String toString() {
		return "ServiceEntity [id=" + id + ", location=" + location + ", actionGroup=" + actionGroup + "]";
	}
}
