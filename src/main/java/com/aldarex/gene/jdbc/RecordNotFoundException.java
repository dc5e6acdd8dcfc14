/*
 * JDBC-layer exception with only no-argument and message constructors, carrying no extra state.
 */
package com.aldarex.gene.jdbc;

public class RecordNotFoundException extends GENEJDBCException {

     private static final long serialVersionUID = 1L;

    public RecordNotFoundException() {
        super();
    }

    public RecordNotFoundException(String msg) {
        super(msg);
    }
}
