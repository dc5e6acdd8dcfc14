/*
 * Exception type for formatting failures: each constructor forwards its message and cause
 * unchanged to GENEException, and FormatElement.format wraps other failures in it.
 */
package com.aldarex.gene.format;

import com.aldarex.gene.core.GENEException;

public class GENEFormatException extends GENEException {
	
	/**
	 * 增加序列号
	 */
	private static final long serialVersionUID = 1L;

	public GENEFormatException() {
		super();
	}

	public GENEFormatException(String message) {
		super(message);
	}

	public GENEFormatException(String message, Throwable cause) {
		super(message, cause);
	}

	public GENEFormatException(Throwable cause) {
		super(cause);
	}
}
