package com.aldarex.gene.session;

import com.aldarex.gene.core.GENEException;

/**
 * Thrown by a flow step when the session is not valid; the controller then removes the session.
 */
public class InvalidSessionException extends GENEException {
	private static final long serialVersionUID = 1L;

	public InvalidSessionException(String message) {
		super(message);
	}

	public InvalidSessionException(String message, Throwable cause) {
		super(message, cause);
	}
}
