package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.core.GENEException;

/**
 * The posted data is invalid. The messages are in the context's _InputErrorMsg kColl, and the
 * controller answers with its input view.
 */
public class InvalidInputException extends GENEException {
	private static final long serialVersionUID = 1L;

	public InvalidInputException() {
		super();
	}
}
