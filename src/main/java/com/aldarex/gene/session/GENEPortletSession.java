/*
 * Adapts a PortletSession to the Session interface; every attribute read, write and removal uses
 * the portlet application scope, so values are visible across the whole portlet application
 * session rather than one portlet's private scope.
 */
package com.aldarex.gene.session;

import java.util.Enumeration;

import javax.portlet.PortletSession;

public class GENEPortletSession implements Session
{
	private PortletSession portletSession;
	
	/**
	 * With no wrapped session, attribute calls do nothing or return null, while getId, isNew and
	 * toString need a session and have no null check.
	 */
	public GENEPortletSession(){
	}
	
	public GENEPortletSession(PortletSession session){
		portletSession = session;
	}
	
	public void setAttribute(String key, Object value)
	{
		if (portletSession != null)
			portletSession.setAttribute(key, value,PortletSession.APPLICATION_SCOPE);
	}

	public Object getAttribute(String key)
	{
		if (portletSession != null)
			return portletSession.getAttribute(key,PortletSession.APPLICATION_SCOPE);
		else
			return null;
	}

	public void removeAttribute(String key)
	{
		if (portletSession != null)
			portletSession.removeAttribute(key, PortletSession.APPLICATION_SCOPE);
	}

	public Enumeration getAttributeNames()
	{
		if (portletSession == null)
			return null;		
		// Names come from the application scope used by the other accessors.
		return portletSession.getAttributeNames(PortletSession.APPLICATION_SCOPE);
	}

	public String getId()
	{
		return portletSession.getId();
	}

	public boolean isNew()
	{
		return portletSession.isNew();
	}
	
	public String toString(){
		return "GENEPortletSession SID="+portletSession.getId()+" createTime: "+portletSession.getCreationTime()+"\u3000LastAccess: "+portletSession.getLastAccessedTime()+" Intval: "+portletSession.getMaxInactiveInterval();
	}
}
