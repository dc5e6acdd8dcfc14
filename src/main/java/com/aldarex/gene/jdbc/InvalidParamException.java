/*
 * JDBC-layer exception with only no-argument and message constructors, and no cause constructor.
 */
package com.aldarex.gene.jdbc;

public class InvalidParamException extends GENEJDBCException {

     private static final long serialVersionUID = 1L;

    public InvalidParamException() {
        super();
    }

    public InvalidParamException(String msg) {
        super(msg);
    }
}
