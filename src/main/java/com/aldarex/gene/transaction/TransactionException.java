/*
 * Signals transaction manager failures, carrying a message and the underlying cause.
 */
package com.aldarex.gene.transaction;

import com.aldarex.gene.core.GENEException;

public class TransactionException extends GENEException {
  private final static long serialVersionUID=1l;

  public TransactionException() {
    super();
  }

  public TransactionException(String message, Exception e) {
    super(message, e);
  }
}
