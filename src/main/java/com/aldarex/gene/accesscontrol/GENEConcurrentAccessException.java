/*
 * Thrown by GENEConcurrentAccessController.checkAccess when an entry's concurrent count has
 * reached its allowed limit, with a message naming the access item id; each constructor only
 * forwards its arguments to GENEException.
 */
package com.aldarex.gene.accesscontrol;

import com.aldarex.gene.core.GENEException;

public class GENEConcurrentAccessException extends GENEException {
	public GENEConcurrentAccessException() {
		super();
	}

	public GENEConcurrentAccessException(String message) {
		super(message);
	}

	public GENEConcurrentAccessException(String errorCode, String message) {
		super(errorCode, message);
	}

	public GENEConcurrentAccessException(String message, Throwable cause) {
		super(message, cause);
	}

	public GENEConcurrentAccessException(String errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public GENEConcurrentAccessException(Throwable cause) {
		super(cause);
	}

}
