/*
 * Tracks the container sessions it creates and expires idle ones on a timer, for both portlet and
 * servlet requests. getSession wraps the request's session and, when creation is allowed, empties
 * it and records the raw container session in an id-keyed map. After initialize starts the timer,
 * its task scans that map; removeSession ends a session on demand. Ending one drops its map entry,
 * terminates its stored Context and clears all its attributes.
 */
package com.aldarex.gene.session;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.service.Service;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PortletSessionManager implements SessionManager, Service {
	private String name;
	/**
	 * Id to raw PortletSession or HttpSession, not the wrapper; changes are made synchronized on
	 * this map.
	 */
	private Map sessions = new HashMap();
	private Timer timer;
	/**
	 * Idle limit in ms, 900000 (15 minutes); also the delay before the first check.
	 */
	private int sessionTimeOut = 15 * 60 * 1000;
	/**
	 * Period of later checks in ms, 60000 (one minute).
	 */
	private int sessionCheckInterval = 60 * 1000;
	private String alias;

	/**
	 * The id must be in the map. The map holds the container's sessions, so the looked-up one is
	 * wrapped as getSession wraps it.
	 */
	public void removeSession(String sessionId) {
		Object session = sessions.get(sessionId);
		removeSession(session instanceof HttpSession ? (Session) new GENEHttpSession((HttpSession) session)
				: new GENEPortletSession((PortletSession) session));
	}

	/**
	 * Removes the map entry, then terminates any stored Context and clears its attribute before
	 * emptying the rest; this works for any Session, recorded or not.
	 */
	public void removeSession(Session session) {
		synchronized (sessions) {
			sessions.remove(session.getId());
		}

		Context sessionContext = (Context) session
				.getAttribute(GENEConstance.ATTR_CONTEXT);
		if (sessionContext != null) {
			sessionContext.terminate();
		}
		session.removeAttribute(GENEConstance.ATTR_CONTEXT);
		Enumeration attrNames = session.getAttributeNames();
		while (attrNames.hasMoreElements()) {
			String attrName = (String) attrNames.nextElement();
			session.removeAttribute(attrName);
		}
	}

	public int getSessionCount() {
		return sessions.size();
	}

	public void sessionRequestEnd(Session session) {
	}

	/**
	 * Any request that is not a PortletRequest is cast to HttpServletRequest; null comes back when
	 * no session exists and creation is off.
	 */
	public Session getSession(Object requestObj, Object responseObj,
			boolean createWhenNotCreate) {
		if (requestObj instanceof PortletRequest) {
			PortletRequest request = (PortletRequest) requestObj;
			PortletSession session = request.getPortletSession(createWhenNotCreate);
			if (session != null) {
				// With creation allowed the container may return an existing session; its
				// attributes are cleared anyway, dropping any earlier Context without terminating
				// it.
				if (createWhenNotCreate) {
					Enumeration attrNames = session.getAttributeNames();
					while (attrNames.hasMoreElements()) {
						String attrName = (String) attrNames.nextElement();
						session.removeAttribute(attrName);
					}
				}

				// The logged total counts the session about to be put: 3 entries log 4, yet
				// re-putting an already recorded id leaves the map at 3.
				if (createWhenNotCreate) {
					GENELog.log(GENEConstance.GENE_SESSION_MGR, GENELog.INFO,
							0, "Create new Session:" + session.getId()
									+ " Total session size: "
									+ (sessions.size() + 1));
					synchronized (sessions) {
						sessions.put(session.getId(), session);
					}
				}
				return new GENEPortletSession(session);
			} else
				return null;
		} else {
			HttpServletRequest request = (HttpServletRequest) requestObj;
			HttpSession session = request.getSession(createWhenNotCreate);
			if (session != null) {
				if (createWhenNotCreate) {
					Enumeration attrNames = session.getAttributeNames();
					while (attrNames.hasMoreElements()) {
						String attrName = (String) attrNames.nextElement();
						session.removeAttribute(attrName);
					}
				}

				if (createWhenNotCreate) {
					GENELog.log(GENEConstance.GENE_SESSION_MGR, GENELog.INFO,
							0, "Create new Session:" + session.getId()
									+ " Total session size: "
									+ (sessions.size() + 1));
					synchronized (sessions) {
						sessions.put(session.getId(), session);
					}
				}
				return new GENEHttpSession(session);
			} else
				return null;
		}
	}

	/**
	 * Nothing expires until this runs. The first check comes sessionTimeOut ms later, then one
	 * each sessionCheckInterval ms: at 15 minutes, then every minute, by default.
	 */
	public void initialize() {
		GENELog.log(GENEConstance.GENE_SESSION_MGR, GENELog.INFO, 0,
				"Start up session checker for HTTPSessionManager[" + name
						+ "] sessionTimeOut=" + sessionTimeOut
						+ " check interval=" + sessionCheckInterval);
		timer = new Timer();
		timer.schedule(new SessionCheckTask(), sessionTimeOut,
				sessionCheckInterval);
	}

	private class SessionCheckTask extends TimerTask {
		public void run() {
			// Loops over a copy of the keys so that entries can be removed during the loop. The copy
			// is taken under the lock that guards the map's changes.
			Object[] keys;
			synchronized (sessions) {
				keys = sessions.keySet().toArray();
			}
			for (int i = 0; i < keys.length; i++) {
				try {
					Object storedSession = sessions.get(keys[i]);
					// Servlet requests store HttpSessions here; they expire through removeSession.
					if (storedSession instanceof HttpSession) {
						HttpSession httpSession = (HttpSession) storedSession;
						// Expires only when idle strictly longer than the limit: last access 0 and
						// now 900001 expires; now 900000 does not.
						if (System.currentTimeMillis() - httpSession.getLastAccessedTime() > sessionTimeOut) {
							GENELog.log(GENEConstance.GENE_SESSION_MGR, GENELog.INFO, 0, "Session time out: "
									+ httpSession.getId() + " in [" + name + "]");
							removeSession(new GENEHttpSession(httpSession));
						}
						continue;
					}
					// Non-HttpSession entries are taken as PortletSessions; a key removed since
					// the copy yields null and is skipped.
					PortletSession session = (PortletSession) storedSession;
					if (session != null) {
						if (System.currentTimeMillis() - session.getLastAccessedTime() > sessionTimeOut) {
							GENELog.log(GENEConstance.GENE_SESSION_MGR,
									GENELog.INFO, 0, "Session time out: "
											+ session.getId() + " in [" + name
											+ "]");
							// Same order as removeSession, all in application scope; the Context
							// attribute is removed by the loop below.
							synchronized (sessions) {
								sessions.remove(session.getId());
							}

							Context sessionContext = (Context) session
									.getAttribute(GENEConstance.ATTR_CONTEXT, PortletSession.APPLICATION_SCOPE);
							if (sessionContext != null) {
								sessionContext.terminate();
							}
							Enumeration attrNames = session
									.getAttributeNames(PortletSession.APPLICATION_SCOPE);
							while (attrNames.hasMoreElements()) {
								String attrName = (String) attrNames.nextElement();
								session.removeAttribute(attrName, PortletSession.APPLICATION_SCOPE);
							}
						}
					}
				} catch (IllegalStateException e) {
					// An invalidated session has no access time and nothing left to clear: it is dropped.
					synchronized (sessions) {
						sessions.remove(keys[i]);
					}
				}
			}
		}
	}

	/**
	 * Uses the servlet response's encoding; method is ignored.
	 */
	public String encodeURL(HttpServletRequest request,
			HttpServletResponse response, String url, String method) {
		return response.encodeURL(url);
	}

	public int getSessionCheckInterval() {
		return sessionCheckInterval;
	}

	public void setSessionCheckInterval(int sessionCheckInterval) {
		this.sessionCheckInterval = sessionCheckInterval;
	}

	public int getSessionTimeOut() {
		return sessionTimeOut;
	}

	public void setSessionTimeOut(int sessionTimeOut) {
		this.sessionTimeOut = sessionTimeOut;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppendPostField(HttpServletRequest request,
			String targetClient) {
		return "";
	}

	/**
	 * Returns the live map, not a copy, so outside changes reach the timer task.
	 */
	public Map getSessions() {
		return sessions;
	}

	public void setSessions(Map sessions) {
		this.sessions = sessions;
	}

	/**
	 * Does nothing before initialize. Recorded sessions are forgotten by swapping in an empty map,
	 * their Contexts not terminated; a later initialize can start a fresh timer.
	 */
	public void terminate() {
		if (timer == null) {
			return;
		}
		GENELog.log(GENEConstance.GENE_SESSION_MGR, GENELog.INFO, 0,
				"Terminate the GENESessionManager [" + name + "]");
		try {
			timer.cancel();
			timer = null;
			sessions = new HashMap();
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_SESSION_MGR, GENELog.INFO, 0,
					"failed to Terminate the GENESessionManager [" + name + "]", e);
		}
	}

	public void setAlias(String value) {
		alias = value;
	}

	public String getAlias() {
		return alias;
	}

	public boolean isSingleton() {
		return true;
	}
}
