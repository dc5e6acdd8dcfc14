package com.aldarex.gene.web.servlet.view;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the views: keeps the name (the key in the controller's output views) and type set from
 * XML, and copies a model into request attributes.
 */
public abstract class AbstractView implements View {
	private String name;
	private String type;

	/**
	 * Puts every model entry into the request as an attribute of the same name; a null model adds
	 * nothing.
	 */
	protected void setModelToRequest(Map model, HttpServletRequest req) {
		if (model == null) return;
		for (Iterator it = model.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			req.setAttribute((String) entry.getKey(), entry.getValue());
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
