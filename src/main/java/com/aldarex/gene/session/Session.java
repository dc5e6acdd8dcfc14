/*
 * Container-neutral session view: attribute storage plus id and new-session flag, implemented over
 * servlet and portlet sessions.
 */
package com.aldarex.gene.session;

import java.util.Enumeration;

public abstract interface Session{

	public abstract void setAttribute(String key, Object value);

	public abstract Object getAttribute(String key);

	public abstract void removeAttribute(String key);

	public abstract Enumeration getAttributeNames();

	public abstract String getId();

	public abstract boolean isNew();
}
