/*
 * Adds no state to GENEException; both constructors defer to it, the second passing an error
 * message.
 */
package com.aldarex.gene.data;

import com.aldarex.gene.core.GENEException;

public class DuplicatedDataNameException extends GENEException {
	public DuplicatedDataNameException() {
		super();
	}

	/**
	 * @param szError java.lang.String
	 */
	public DuplicatedDataNameException(String szError) {
		super(szError);
	}
}
