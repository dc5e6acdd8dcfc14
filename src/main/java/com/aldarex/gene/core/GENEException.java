package com.aldarex.gene.core;

/**
 * Base checked exception of the framework, with an optional error code.
 */
public class GENEException extends Exception {

	private static final long serialVersionUID = 1L;

	private String errorCode;

	public GENEException() {
		super();
	}

	public GENEException(String message) {
		super(message);
	}

	public GENEException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public GENEException(String message, Throwable cause) {
		super(message, cause);
	}

	public GENEException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public GENEException(Throwable cause) {
		super(cause);
	}

	/**
	 * @return the error code given at construction, or null
	 */
	public String getErrorCode() {
		return errorCode;
	}
}
