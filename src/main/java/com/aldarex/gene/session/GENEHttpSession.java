/*
 * Adapts a servlet HttpSession to the Session interface, forwarding each call to the wrapped
 * container session.
 */
package com.aldarex.gene.session;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

public class GENEHttpSession implements Session
{
	private HttpSession httpSession;
	
	/**
	 * Leaves the wrapped session null: attribute calls then do nothing or return null, but getId,
	 * isNew and toString have no null check and need a wrapped session.
	 */
	public GENEHttpSession(){
	}
	
	public GENEHttpSession(HttpSession session){
		httpSession = session;
	}
	
	public void setAttribute(String key, Object value)
	{
		if (httpSession != null)
			httpSession.setAttribute(key, value);
	}

	public Object getAttribute(String key)
	{
		if (httpSession != null)
			return httpSession.getAttribute(key);
		else
			return null;
	}

	public void removeAttribute(String key)
	{
		if (httpSession != null)
			httpSession.removeAttribute(key);
	}

	public Enumeration getAttributeNames()
	{
		if (httpSession == null)
			return null;		
		return httpSession.getAttributeNames();
	}

	public String getId()
	{
		return httpSession.getId();
	}

	public boolean isNew()
	{
		return httpSession.isNew();
	}
	
	public String toString(){
		return "GENEHttpSession SID="+httpSession.getId()+" createTime: "+httpSession.getCreationTime();
	}

}
