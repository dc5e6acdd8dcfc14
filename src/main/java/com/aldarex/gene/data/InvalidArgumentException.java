/*
 * A plain GENEException subtype: one constructor takes no message, the other forwards its error
 * text.
 */
package com.aldarex.gene.data;

import com.aldarex.gene.core.GENEException;

public class InvalidArgumentException extends GENEException {
public InvalidArgumentException() {
	super();
}
/**
 * @param szError java.lang.String
 */
public InvalidArgumentException(String szError) {
	super(szError);
}
}
