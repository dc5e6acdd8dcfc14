package com.aldarex.gene.web.servlet;

import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.mvc.Controller;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What a web operation sees of the current request: its parameters, and the model values it adds,
 * which are kept as request attributes so that the view finds them. Only the request is kept; no
 * caller reads the response, session or controller back.
 */
public class GENEServletContext {
	private HttpServletRequest request;

	public GENEServletContext(HttpServletRequest request, HttpServletResponse response, Session session,
			Controller controller) {
		this.request = request;
	}

	public String getParameter(String name) {
		return request.getParameter(name);
	}

	public String[] getParameterValues(String name) {
		return request.getParameterValues(name);
	}

	public Enumeration getParameterNames() {
		return request.getParameterNames();
	}

	/**
	 * Puts a value into the model: a request attribute, which the view reads.
	 */
	public void addModelValue(String name, Object value) {
		request.setAttribute(name, value);
	}
}
