package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The controller of &lt;action type="session"&gt;: it opens a new GENE session with a new context
 * named by sessionContextName, kept in the session under "context", and then proceeds as the
 * default controller, so the request's context is chained to the new session context.
 */
public class GENESessionRequestController extends GENERequestController {
	private String sessionContextName;

	@Override
	protected Session initSession(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Session session = sessionManager.getSession(request, response, true);
		session.setAttribute(GENEConstance.ATTR_CONTEXT, geneFactory.getContext(null, sessionContextName));
		return session;
	}

	public void setSessionContextName(String sessionContextName) {
		this.sessionContextName = sessionContextName;
	}
}
