/*
 * JDBC-layer exception with constructors for message, cause, both or neither, each passing
 * straight to GENEJDBCException.
 */
package com.aldarex.gene.jdbc;

public class ProcedureFailedException extends GENEJDBCException {

	private static final long serialVersionUID = 1L;

    public ProcedureFailedException() {
        super();
    }

    public ProcedureFailedException(String msg) {
        super(msg);
    }
    
    
    public ProcedureFailedException(Throwable cause) {
        super(cause);
    }
    
    public ProcedureFailedException(String msg, Throwable cause) {
        super(msg, cause);
    }
    
}
