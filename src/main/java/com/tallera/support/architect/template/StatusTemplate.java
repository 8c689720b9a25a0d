/*
 * Mutable reply holder filled through setters with a return value, an error message and an
 * exception. getFailMsg prefers the exception and reports its deepest cause, falling back to the
 * message.
 */
package com.tallera.support.architect.template;

/**
 * 应答模板
 **/
class StatusTemplate{
	private Throwable exception;
	private String errorMsg;
	private Object rv;
	private StatusTemplate() {
	}
	
	public static  StatusTemplate of(){
		return new StatusTemplate();
	}
	
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	public void setException(Throwable exception) {
		this.exception = exception;
	}
	
	public void setReturnValue(Object rv) {
		this.rv = rv;
	}
	
	public String getFailMsg() {
		if(null!=exception) {
			return  getRootCause(exception).toString();
		}
		return errorMsg;
	}
	
	/**
	 * 追溯到最源头的异常
	 */
	private Throwable getRootCause(Throwable throwable) {
		Throwable cause;
		// Follows getCause until it is null. For a RuntimeException wrapping an IOException, the
		// IOException is returned.
		while((cause=throwable.getCause())!=null) {
			throwable = cause;
		}
		return throwable;
	}
	
	public  Object getReturnValue() {
		return rv;
	}
}
