/*
 * Adapts a Shiro Session to ISession by delegating each call to the wrapped session.
 */
package com.tallera.support.web.utils;

import java.util.Collection;

import org.apache.shiro.session.Session;

class ShiroSession  implements ISession{

	/**
	 * Set once in the constructor and never null.
	 */
	private final Session shirSession;

	ShiroSession (Session shiroSession) {
		if (shiroSession == null) {
			throw new IllegalArgumentException("HttpSession constructor argument cannot be null.");
		}
		this.shirSession = shiroSession;
	}
	
	@Override
	public String getId() {
		// Shiro session ids are Serializable, so they are turned into text with toString.
		return shirSession.getId().toString();
	}

	@Override
	public <T> T getAttr(String name) {
		return (T)shirSession.getAttribute(name);
	}

	@Override
	public ISession setAttr(String name, Object value) {
		shirSession.setAttribute(name, value);
		return this;
	}

	@Override
	public String[] getAttrNames() {
		Collection<Object> attributeKeys = shirSession.getAttributeKeys();
		// Copying into a String array throws ArrayStoreException if any attribute key is not a
		// String.
		return attributeKeys.toArray(new String[attributeKeys.size()]);
	}

	@Override
	public void removeAttr(String name) {
		shirSession.removeAttribute(name);
	}

	// expires the shiro session by setting its timeout to zero
	@Override
	public void invalidate() {
		shirSession.setTimeout(0);
	}

}
