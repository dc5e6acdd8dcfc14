package com.aldarex.gene.session;

import static org.junit.Assert.assertTrue;

import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.web.WebAppServer;

/** Idle HTTP sessions expire: the check task ends their GENE session context. */
public class GENESessionManagerTest {

	@Test
	public void idleHttpSessionExpires() throws Exception {
		try {
			WebAppServer.post("login.do", "userName", "idle");
			SessionManager app = (SessionManager) ((GENEFlowComponentFactory) ComponentFactory.getComponentFactory("gene"))
					.getService(null, "sessionManager");
			HttpSession session = null;
			for (java.util.Iterator it = app.getSessions().values().iterator(); it.hasNext();) {
				HttpSession s = (HttpSession) it.next();
				if ("idle".equals(((Context) s.getAttribute("context")).getDataValue("userName")))
					session = s;
			}
			GENESessionManager manager = new GENESessionManager();
			manager.setSessionTimeOut(100);
			manager.setSessionCheckInterval(50);
			manager.getSessions().put(session.getId(), session);
			manager.initialize();
			Thread.sleep(500);
			manager.terminate();
			assertTrue(WebAppServer.get("members.do").text().contains("<span id=\"user\"></span>"));
		} finally {
			WebAppServer.clearCookies();
		}
	}
}
