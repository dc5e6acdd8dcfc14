/*
 * GENEException subtype without fields; its constructors create it with or without an error
 * message.
 */
package com.aldarex.gene.data;

import com.aldarex.gene.core.GENEException;

public class ObjectNotFoundException extends GENEException {
	public ObjectNotFoundException() {
		super();
	}

	/**
	 * @param szError java.lang.String
	 */
	public ObjectNotFoundException(String szError) {
		super(szError);
	}
}
