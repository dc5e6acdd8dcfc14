package com.aldarex.gene.transaction;

import javax.transaction.UserTransaction;

/**
 * A JTA transaction, carried out through its UserTransaction.
 */
public class GENEJTATransaction extends GENETransaction {
  private UserTransaction userTransaction;

  public GENEJTATransaction(UserTransaction ut) {
    this.userTransaction = ut;
  }

  public UserTransaction getUserTransaction() {
    return userTransaction;
  }
}
