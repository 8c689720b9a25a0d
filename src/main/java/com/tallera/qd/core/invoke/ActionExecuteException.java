/*
 * Unchecked execution exception that can also carry the context and the failing action. Both are
 * set through setters after construction, so either may be null.
 */
package com.tallera.qd.core.invoke;

import com.tallera.qd.core.factory.ActionDefinition;

/**
 * action 执行异常, 带有出错时的上下文和action定义
 */
public class ActionExecuteException extends ExecuteException {

	private static final long serialVersionUID = 1L;

	private ServiceContext context;

	/**
	 * transient because ActionDefinition is not declared Serializable, so this field is dropped on
	 * serialization. The context, being a HashMap subclass, is kept.
	 */
	private transient ActionDefinition currentAD;

	public ActionExecuteException(String message, Throwable cause) {
		super(message, cause);
	}

	public void setContext(ServiceContext context) {
		this.context = context;
	}

	public void setCurrentAD(ActionDefinition currentAD) {
		this.currentAD = currentAD;
	}

	public ActionDefinition getCurrentAD() {
		return currentAD;
	}
}
