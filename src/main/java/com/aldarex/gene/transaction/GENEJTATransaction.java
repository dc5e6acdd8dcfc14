package com.aldarex.gene.transaction;

import javax.transaction.Transaction;
import javax.transaction.UserTransaction;

/**
 * A JTA transaction, carried out through its UserTransaction.
 */
public class GENEJTATransaction extends GENETransaction {
  private UserTransaction userTransaction;
  /** The JTA transaction this one suspended when it began, resumed when it ends. */
  private Transaction suspendedTransaction;

  public GENEJTATransaction(UserTransaction ut) {
    this.userTransaction = ut;
  }

  public UserTransaction getUserTransaction() {
    return userTransaction;
  }

  public Transaction getSuspendedTransaction() {
    return suspendedTransaction;
  }

  public void setSuspendedTransaction(Transaction suspendedTransaction) {
    this.suspendedTransaction = suspendedTransaction;
  }
}
