/*
 * Subtype of GENEException with only the implicit no-argument constructor.
 */
package com.aldarex.gene.jdbc;

import com.aldarex.gene.core.GENEException;

public class ConnectionNotEstablishedException extends GENEException {

     private static final long serialVersionUID = 1L;

    
}
