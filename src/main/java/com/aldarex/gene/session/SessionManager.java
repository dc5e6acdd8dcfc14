/*
 * Contract for finding, creating, tracking and removing Session objects: getSession takes the
 * request and response as Object, so one manager can serve servlet and portlet requests, while URL
 * encoding and form-field helpers still take servlet types.
 */
package com.aldarex.gene.session;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface SessionManager {
	
	public abstract Session getSession(Object requestObj, Object responseObj, boolean createWhenNotCreate);

	public abstract void removeSession(Session session);

	public abstract void sessionRequestEnd(Session session);

	public abstract String encodeURL(HttpServletRequest request,
			HttpServletResponse response, String url, String method);

	public abstract String getAppendPostField(HttpServletRequest request,
			String url);

	public abstract int getSessionCount();

	public abstract Map getSessions();

	public abstract void setSessions(Map sessions);

	public abstract void terminate();

	public abstract void removeSession(String sessionId);
}
