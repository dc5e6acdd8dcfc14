/*
 * Subclass of GENEException in the access control package; each constructor passes its arguments
 * unchanged to the GENEException constructor of the same shape and adds no state.
 */
package com.aldarex.gene.accesscontrol;

import com.aldarex.gene.core.GENEException;

public class GENEAccessException extends GENEException {
	public GENEAccessException() {
		super();
	}

	public GENEAccessException(String message) {
		super(message);
	}

	public GENEAccessException(String errorCode, String message) {
		super(errorCode, message);
	}

	public GENEAccessException(String message, Throwable cause) {
		super(message, cause);
	}

	public GENEAccessException(String errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public GENEAccessException(Throwable cause) {
		super(cause);
	}

}
