/*
 * Base exception for the JDBC layer, subclassing GENEException. Its four constructors pass message
 * and cause straight to the parent, and the other exceptions here extend it.
 */
package com.aldarex.gene.jdbc;

import com.aldarex.gene.core.GENEException;

public class GENEJDBCException extends GENEException {

     private static final long serialVersionUID = 1L;

    public GENEJDBCException() {
        super();
    }

    public GENEJDBCException(String msg) {
        super(msg);
    }

    public GENEJDBCException(Throwable cause){
    	super(cause);
    }
    
    public GENEJDBCException(String msg, Throwable cause){
    	super(msg, cause);
    }
    
}
