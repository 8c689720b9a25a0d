/*
 * Adapts a servlet HttpSession to ISession, with each method delegating straight to the wrapped
 * container session.
 */
package com.tallera.support.web.utils;

import cn.hutool.core.collection.IterUtil;
import cn.hutool.core.util.ArrayUtil;

import javax.servlet.http.HttpSession;

class HttpServletSession implements ISession{

	private final HttpSession httpSession;

	HttpServletSession (HttpSession httpSession) {
		// Rejecting null here lets every method below call the wrapped session without a check.
		if (httpSession == null) {
			throw new IllegalArgumentException("HttpSession constructor argument cannot be null.");
		}
		this.httpSession = httpSession;
	}
	
	@Override
	public String getId() {
		return httpSession.getId();
	}

	@Override
	public <T> T getAttr(String name) {
		// The cast is unchecked, so a wrong T fails only where the caller uses the value.
		return (T)httpSession.getAttribute(name);
	}

	@Override
	public ISession setAttr(String name, Object value) {
		httpSession.setAttribute(name, value);
		return this;
	}

	@Override
	public String[] getAttrNames() {
		// Copies the enumeration of attribute names into a new String array.
		return ArrayUtil.toArray(IterUtil.asIterator(httpSession.getAttributeNames()), String.class);
	}

	@Override
	public void removeAttr(String name) {
		httpSession.removeAttribute(name);
	}

	@Override
	public void invalidate() {
		httpSession.invalidate();
	}

}
