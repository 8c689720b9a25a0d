/*
 * Immutable action definition built through the nested Builder. The builder starts from the name,
 * chained setters fill the optional values, and build copies everything into a new entity.
 * Equality and hash code use the name alone, so two actions with the same name but different SQL
 * are equal. ServiceEntity.containAction depends on this, since list contains calls equals.
 */
package com.tallera.qd.core.factory.support;

import com.tallera.qd.core.factory.ActionDefinition;

/**
 * action 定义实体, 由 {@link Builder} 构建; 名称相同即相等
 */
public class ActionEntity implements ActionDefinition {

	private final String name;
	private final String result;
	private final String parameter;
	private final String validater;
	private final String ref;
	private final String sqlType;
	private final String sqlId;
	private final String resultType;
	private final String condition;
	/**
	 * Stored and printed by toString, but no ActionDefinition getter exposes it.
	 */
	private final String dataSource;
	private final boolean page;
	private final String handler;

	/**
	 * Private, so instances come only from Builder.build. Later calls on the builder do not change
	 * an entity that was already built.
	 */
	private ActionEntity(Builder b) {
		this.name = b.name;
		this.result = b.result;
		this.parameter = b.parameter;
		this.validater = b.validater;
		this.ref = b.ref;
		this.sqlType = b.sqlType;
		this.sqlId = b.sqlId;
		this.resultType = b.resultType;
		this.condition = b.condition;
		this.dataSource = b.dataSource;
		this.page = b.isPage;
		this.handler = b.handler;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getSqlId() {
		return sqlId;
	}

	@Override
	public String getSqlType() {
		return sqlType;
	}

	@Override
	public String getResult() {
		return result;
	}

	@Override
	public String getResultType() {
		return resultType;
	}

	@Override
	public String getParameter() {
		return parameter;
	}

	@Override
	public String getCondition() {
		return condition;
	}

	@Override
	public String getValidater() {
		return validater;
	}

	@Override
	public String getHandler() {
		return handler;
	}

	@Override
	public String getRef() {
		return ref;
	}

	@Override
	public boolean isPage() {
		return page;
	}

	@Override
	public int hashCode() {
		// A null name hashes to 0, which matches equals treating two null names as equal.
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof means a subclass instance with the same name also compares equal.
		if (!(obj instanceof ActionEntity)) {
			return false;
		}
		String otherName = ((ActionEntity) obj).name;
		// For example, new Builder("q").sqlId("a").build() equals new
		// Builder("q").sqlId("b").build().
		return name == null ? otherName == null : name.equals(otherName);
	}

	@Override
	public String toString() {
		return "ActionEntity [name=" + name + ", sqlId=" + sqlId + ", sqlType=" + sqlType + ", result=" + result
				+ ", resultType=" + resultType + ", isPage=" + page + ", parameter=" + parameter + ", condition=" + condition
				+ ", validater=" + validater + ", handler=" + handler + ", ref=" + ref + ", dataSource=" + dataSource + "]";
	}

	public static class Builder {
		private final String name;
		private String result;
		private String parameter;
		private String validater;
		private String ref;
		private String sqlType;
		private String sqlId;
		private String resultType;
		private String condition;
		private String dataSource;
		/**
		 * Defaults to false when not set; every other optional value defaults to null.
		 */
		private boolean isPage = false;
		private String handler;

		/**
		 * The name is the only required value, and it cannot change afterwards.
		 */
		public Builder(String name) {
			this.name = name;
		}

		public Builder result(String result) {
			this.result = result;
			return this;
		}

		public Builder parameter(String parameter) {
			this.parameter = parameter;
			return this;
		}

		public Builder validater(String validater) {
			this.validater = validater;
			return this;
		}

		public Builder ref(String ref) {
			this.ref = ref;
			return this;
		}

		public Builder sqlType(String sqlType) {
			this.sqlType = sqlType;
			return this;
		}

		public Builder sqlId(String sqlId) {
			this.sqlId = sqlId;
			return this;
		}

		public Builder resultType(String resultType) {
			this.resultType = resultType;
			return this;
		}

		public Builder condition(String condition) {
			this.condition = condition;
			return this;
		}

		public Builder dataSource(String dataSource) {
			this.dataSource = dataSource;
			return this;
		}

		public Builder isPage(boolean isPage) {
			this.isPage = isPage;
			return this;
		}

		public Builder handler(String handler) {
			this.handler = handler;
			return this;
		}

		/**
		 * Each call makes a new entity from the builder's current values, so one builder can yield
		 * several entities.
		 */
		public ActionEntity build() {
			return new ActionEntity(this);
		}
	}
}
