/*
 * Common session operations that both the servlet-container and Shiro adapters implement.
 */
package com.tallera.support.web.utils;

public interface ISession {
	public String getId();
	public <T> T getAttr(String name);
	public ISession setAttr(String name, Object value);
	public String[] getAttrNames();
	public void removeAttr(String name);
	public void invalidate();
}
