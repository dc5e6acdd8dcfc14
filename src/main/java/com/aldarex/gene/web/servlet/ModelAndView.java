package com.aldarex.gene.web.servlet;

import com.aldarex.gene.web.servlet.view.View;

import java.util.Map;

/**
 * The result of a controller: the model for the view and the view to render it. The view may be
 * null when the controller has written the response itself.
 */
public class ModelAndView {
	private Map model;
	private View view;

	public ModelAndView(Map model, View view) {
		this.model = model;
		this.view = view;
	}

	public Map getModel() {
		return model;
	}

	public View getView() {
		return view;
	}
}
