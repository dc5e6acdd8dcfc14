/*
 * Drives GENESessionManager's expiry task and session removal against the example web application
 * and proxy portlet objects. Sessions are created by posting a login to WebAppServer and found in
 * the application session manager's map. A private manager then tracks them with a short timeout
 * and check interval. Expiry is observed through the members page showing no user. Each test
 * clears cookies and unregisters what it tracked.
 */
package com.aldarex.gene.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.web.WebAppServer;

/**
 * Idle HTTP sessions expire: the check task ends their GENE session context. Removing a session
 * clears its attributes.
 */
public class GENESessionManagerTest {

	@Test
	public void idleHttpSessionExpires() throws Exception {
		try {
			// The login creates an HTTP session whose GENE context holds the user name "idle".
			WebAppServer.post("login.do", "userName", "idle");
			SessionManager app = (SessionManager) ((GENEFlowComponentFactory) ComponentFactory.getComponentFactory("gene"))
					.getService(null, "sessionManager");
			HttpSession session = null;
			// Finds the HTTP session whose context has the user "idle" among all the application's
			// sessions.
			for (java.util.Iterator it = app.getSessions().values().iterator(); it.hasNext();) {
				HttpSession s = (HttpSession) it.next();
				if ("idle".equals(((Context) s.getAttribute("context")).getDataValue("userName")))
					session = s;
			}
			GENESessionManager manager = new GENESessionManager();
			// A timeout of 100 ms and a check interval of 50 ms, so the 500 ms sleep spans several
			// checks after the session has gone idle.
			manager.setSessionTimeOut(100);
			manager.setSessionCheckInterval(50);
			// The session must be tracked before initialize starts the check task.
			manager.getSessions().put(session.getId(), session);
			manager.initialize();
			Thread.sleep(500);
			manager.terminate();
			// The members page still uses the same cookie, and it shows an empty user because
			// expiry ended the session's context.
			assertTrue(WebAppServer.get("members.do").text().contains("<span id=\"user\"></span>"));
		} finally {
			WebAppServer.clearCookies();
		}
	}

	/**
	 * A session the container invalidated is dropped from the map, and the check task goes on
	 * expiring the sessions tracked after it.
	 */
	@Test
	public void invalidatedHttpSessionIsDropped() throws Exception {
		WebAppServer.start();
		Map appSessions = ((SessionManager) ((GENEFlowComponentFactory) ComponentFactory.getComponentFactory("gene"))
				.getService(null, "sessionManager")).getSessions();
		GENESessionManager manager = new GENESessionManager();
		HttpSession gone = null, idle = null;
		try {
			gone = login("gone", appSessions);
			// The container invalidates this session, so the manager meets an invalid session on
			// its first check.
			gone.invalidate();
			// Drops the cookie so the next login creates a new session.
			WebAppServer.clearCookies();
			idle = login("idle2", appSessions);
			manager.setSessionTimeOut(100);
			manager.setSessionCheckInterval(50);
			manager.getSessions().put(gone.getId(), gone);
			manager.initialize();
			Thread.sleep(300);
			// Added after the first checks have handled the invalid session, which shows the task
			// still runs after that.
			manager.getSessions().put(idle.getId(), idle);
			Thread.sleep(300);
			// Both sessions are gone: the invalid one was dropped and the idle one expired.
			assertEquals(0, manager.getSessionCount());
			assertTrue(WebAppServer.get("members.do").text().contains("<span id=\"user\"></span>"));
		} finally {
			manager.terminate();
			WebAppServer.clearCookies();
			// Unregisters the test's sessions from the application map, passing a null key when a
			// login never happened.
			appSessions.remove(gone == null ? null : gone.getId());
			appSessions.remove(idle == null ? null : idle.getId());
		}
	}

	/** Logs the user in and returns the HTTP session that the login added to the sessions. */
	private static HttpSession login(String user, Map sessions) throws Exception {
		// Compares the map's keys before and after the login. The first key that is new is taken,
		// which assumes the login added exactly one session.
		Set before = new HashSet(sessions.keySet());
		WebAppServer.post("login.do", "userName", user);
		Set added = new HashSet(sessions.keySet());
		added.removeAll(before);
		return (HttpSession) sessions.get(added.iterator().next());
	}

	/** A portlet session removed by its id loses the attributes set through GENE. */
	@Test
	public void removedPortletSessionIsCleared() throws Exception {
		final Map attrs = new HashMap();
		// In the proxy, application scope means the last parameter is an int equal to
		// APPLICATION_SCOPE. setAttribute stores into attrs in any scope, but reads and removal
		// see attrs only in application scope.
		final PortletSession portletSession = (PortletSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { PortletSession.class }, (proxy, m, a) -> {
					// attrs holds the application scope; the portlet scope stays empty
					boolean app = a != null && m.getParameterTypes()[a.length - 1] == int.class
							&& a[a.length - 1].equals(PortletSession.APPLICATION_SCOPE);
					if (m.getName().equals("getId"))
						return "portlet1";
					if (m.getName().equals("setAttribute"))
						attrs.put(a[0], a[1]);
					if (m.getName().equals("removeAttribute") && app)
						attrs.remove(a[0]);
					if (m.getName().equals("getAttribute"))
						return app ? attrs.get(a[0]) : null;
					if (m.getName().equals("getAttributeNames"))
						return Collections.enumeration(app ? new ArrayList(attrs.keySet()) : new ArrayList());
					return null;
				});
		PortletRequest request = (PortletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { PortletRequest.class }, (proxy, m, a) -> portletSession);
		GENESessionManager manager = new GENESessionManager();
		// Passing true creates the session, which the manager then tracks by the portlet id
		// "portlet1".
		Session session = manager.getSession(request, null, true);
		session.setAttribute("userName", "portal");
		// Removal by id untracks the session and removes its attributes, so the read below gives
		// null.
		manager.removeSession(session.getId());
		assertEquals(0, manager.getSessionCount());
		assertNull(session.getAttribute("userName"));
	}
}
