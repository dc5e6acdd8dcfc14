package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.core.GENEException;

import java.util.Map;

/**
 * Carries the model of a failed request out of the controller, so that an error view can still
 * show its data. The cause is the exception of the flow.
 */
public class BizLogicException extends GENEException {
	private static final long serialVersionUID = 1L;
	private Map model;

	public BizLogicException(Map model, Exception cause) {
		super(cause);
		this.model = model;
	}

	public Map getModel() {
		return model;
	}
}
