/*
 * Raised when a connection cannot be obtained. ConnectionManager.getConnection wraps a data
 * source's SQLException in it, with the data source in the message.
 */
package com.aldarex.gene.jdbc;

public class GetConnectionFailedException extends GENEJDBCException {

     private static final long serialVersionUID = 1L;

    public GetConnectionFailedException() {
        super();
    }

    public GetConnectionFailedException(String msg) {
        super(msg);
    }

    public GetConnectionFailedException(String msg, Throwable t){
    	super(msg, t);
    }
    
}
