/*
 * Exception GENEFlow throws when a step's next destination is missing or names no action in the
 * flow.
 */
package com.aldarex.gene.flow;

import com.aldarex.gene.core.GENEException;

public class GENEFlowException extends GENEException {

	private static final long serialVersionUID = 1L;

	public GENEFlowException() {
		super();
	}

	public GENEFlowException(String message) {
		super(message);
	}

	public GENEFlowException(String message, Throwable cause) {
		super(message, cause);
	}

	public GENEFlowException(Throwable cause) {
		super(cause);
	}
}
