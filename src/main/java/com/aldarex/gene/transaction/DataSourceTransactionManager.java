/*
 * Commits or rolls back, through plain JDBC, every connection the calling thread has bound in
 * TransactionSynchronizer, so the transaction object holds no connection of its own. doBegin does
 * no work. The connections bound later are the ones acted on when GENETransactionManager calls
 * commit or rollback, and it then releases them. Rollback-only is just a flag on the transaction,
 * which the base class turns into a rollback at commit time.
 */
package com.aldarex.gene.transaction;

import com.aldarex.gene.jdbc.ConnectionHolder;

import java.util.Map;

public class DataSourceTransactionManager  extends GENETransactionManager{
  
  public DataSourceTransactionManager(){
    super();
  }
  
  public GENETransaction doGetTransaction(GENETransactionDef trxDef) {
    return new GENEJDBCTransaction();
  }

  protected void doBegin(GENETransaction transaction) {

  }

  public void doCommit(GENETransaction transaction) throws TransactionException {
    try {

      Map connectionResources = TransactionSynchronizer.getConnectionResources();
      if (connectionResources == null) {
        return;
      }

      // Values are ConnectionHolder objects put there by bindConnectionResource; a failure on any
      // one stops the loop and comes back wrapped as a TransactionException.
      Object[] cons = connectionResources.values().toArray();

      for (int i = 0; i < cons.length; i++) {
        ConnectionHolder ch = (ConnectionHolder) cons[i];
        ch.getConnection().commit();
      }
    }
    catch (Exception e) {
      throw new TransactionException("DoCommit failed:", e);
    }
  }

  public void doRollback(GENETransaction transaction) throws TransactionException {
    try {
      Map connectionResources = TransactionSynchronizer.getConnectionResources();
      if (connectionResources == null) {
        return;
      }

      Object[] cons = connectionResources.values().toArray();
      for (int i = 0; i < cons.length; i++) {
        ConnectionHolder ch = (ConnectionHolder) cons[i];
        ch.getConnection().rollback();
      }
    }
    catch (Exception e) {
      throw new TransactionException("DoRollBack failed:", e);
    }
  }

  public void doSetRollBackOnly(GENETransaction transaction) throws TransactionException {
    if (transaction == null) {
      return;
    }
    transaction.setRollbackOnly(true);

  }
}
