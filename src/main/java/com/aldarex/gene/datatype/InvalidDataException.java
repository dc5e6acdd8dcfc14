package com.aldarex.gene.datatype;

import com.aldarex.gene.core.GENEException;

/**
 * A value that a data type cannot convert or that fails its validation
 * ("formatError!..." or "rangeError!...").
 */
public class InvalidDataException extends GENEException {

	private static final long serialVersionUID = 1L;

	public InvalidDataException(String message) {
		super(message);
	}

	public InvalidDataException(Throwable cause) {
		super(cause);
	}
}
