package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.core.GENEException;

/**
 * Exception used when duplicate submits occur.
 */
public class DuplicateSubmitException extends GENEException {
    private static final long serialVersionUID = 1L;
    public DuplicateSubmitException()
    {
        super();
    }

    /**
     * Constructs a DuplicateSubmitException with the specified detail message.
     *
     * @param   message   the detail message.
     */
    public DuplicateSubmitException(String message) {
        super(message);
    }
    /**
     * @param errorCode the error code.
     * @param message   the detail message.
     */
    public DuplicateSubmitException(String errorCode,String message) {
    	super(errorCode,message);
    }
    /**
     * Constructs a DuplicateSubmitException with the specified detail message
     * and nested exception.
     *
     * @param   message	 the detail message.
     * @param   cause the nested exception.
     */
    public DuplicateSubmitException(String message, Throwable cause) {
        super(message, cause);
    }
    /**
     * @param errorCode the error code.
     * @param message   the detail message.
     * @param cause     the nested exception.
     */
    public DuplicateSubmitException(String errorCode,String message, Throwable cause) {
    	super(errorCode,message,cause);
    }
    /**
     * Constructs a DuplicateSubmitException with the specified a nested exception.
     *
     * @param   cause the nested exception.
     */
    public DuplicateSubmitException(Throwable cause) {
        super(cause);
    }
}
