/*
 * Runs transaction demarcation over a per-thread stack kept by TransactionSynchronizer, leaving
 * the actual resource work to subclasses through the do methods. getTransaction either pushes a
 * new transaction or returns the current one, depending on the definition. commit and rollback end
 * the given transaction, remove it, and give the thread's connection map back to whichever
 * transaction is now on top. Suspension only swaps that map, so a REQUIRE_NEW transaction starts
 * with no bound connections.
 */
package com.aldarex.gene.transaction;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.service.GENEService;

import java.util.Map;

public abstract class GENETransactionManager extends GENEService implements TransactionManager{
  
  public GENETransactionManager(){
    super();
   
  }
  public GENETransaction getTransaction(GENETransactionDef trxDef) throws TransactionException {
    GENETransaction transaction = TransactionSynchronizer.getTransaction();
    // REQUIRE_NEW always creates one; the outer transaction keeps its connections in its resources
    // field until resumeSuspendTransaction restores them.
    if(trxDef.getTrsactionReq() == GENETransactionDef.TRX_REQUIRE_NEW){
      if(transaction != null){
        suspend(transaction);
      }
      GENELog.log(GENEConstance.GENE_TRANSACTION,GENELog.INFO,0,"Start new transaction...");
      try{
        transaction = doGetTransaction(trxDef);
        // Begin runs before registration, so a transaction that fails to begin never becomes the
        // thread's current one, and the outer one gets its connections back.
        doBegin(transaction);
      }catch(TransactionException e){
        resumeSuspendTransaction();
        throw e;
      }
      TransactionSynchronizer.addTransaction(transaction);
      
      return transaction;
    }else if(trxDef.getTrsactionReq() == GENETransactionDef.TRX_REQUIRED){
      if(transaction != null){
        return transaction;
      }else {
        GENELog.log(GENEConstance.GENE_TRANSACTION,GENELog.INFO,0,"Start new transaction...");
        transaction = doGetTransaction(trxDef);
        doBegin(transaction);
        TransactionSynchronizer.addTransaction(transaction);
      }
     return transaction;
    }else {
      return transaction;
    }
  }
  
  public void setRollBackOnly() throws TransactionException {
    GENETransaction transaction = TransactionSynchronizer.getTransaction();
    doSetRollBackOnly(transaction);
  }
  
  public abstract void doSetRollBackOnly(GENETransaction transaction) throws TransactionException;
  
  public abstract GENETransaction doGetTransaction(GENETransactionDef trxDef) throws TransactionException;
  protected abstract void doBegin(GENETransaction transaction) throws TransactionException;

  /**
   * Rollback-only takes precedence: after setRollBackOnly, commit runs doRollback, yet still
   * removes the transaction and restores the outer one.
   */
  public void commit(GENETransaction transaction) throws TransactionException{
    try{
      GENELog.log(GENEConstance.GENE_TRANSACTION,GENELog.INFO,0,"commit current transaction...");
      if (transaction.isRollbackOnly()) {
        GENELog.log(GENEConstance.GENE_TRANSACTION,GENELog.INFO,0,"rollback current transaction according to user set rollback only.");
        this.doRollback(transaction);
      }
      else {
        this.doCommit(transaction);
      }
    }catch(Exception e){
      // Failures are logged and thrown on, so the caller does not take the work as committed.
      GENELog.log(GENEConstance.GENE_TRANSACTION,GENELog.ERROR,0,"Failed to commit the transaction: ",e);
      throw e;
    }finally {
      // Removal releases and clears every holder in the thread's current map; the outer
      // transaction's parked map, if any, then becomes current.
      TransactionSynchronizer.removeTransaction(transaction);
      resumeSuspendTransaction();
    }
  }
  
  public void commit() throws TransactionException {
    GENETransaction transaction = TransactionSynchronizer.getTransaction();
    if(transaction==null)
        return;
    this.commit(transaction);
  }
  
  private void resumeSuspendTransaction(){
    GENETransaction transaction = TransactionSynchronizer.getTransaction();
    if(transaction != null){
      resume(transaction);
    }
  }
  
  public abstract void doCommit(GENETransaction transaction) throws TransactionException;
  
  /**
   * A failing doRollback is only logged, never thrown, so the cleanup in finally always runs and
   * the caller sees no error.
   */
  public void rollback(GENETransaction transaction) {
    GENELog.log(GENEConstance.GENE_TRANSACTION,GENELog.INFO,0,"rollback current transaction...");
    try{
      this.doRollback(transaction);
    }catch(Exception e){
      GENELog.log(GENEConstance.GENE_TRANSACTION,GENELog.ERROR,0,"Failed to rollback the transaction: ",e);
    }finally {
      TransactionSynchronizer.removeTransaction(transaction);
      resumeSuspendTransaction();
    }
  }
  
  public void rollback() {
    GENETransaction transaction = TransactionSynchronizer.getTransaction();
    if(transaction==null) {
      return ;
    }
    this.rollback(transaction);
  }
  
  public abstract void doRollback(GENETransaction transaction) throws TransactionException;
  
  private void suspend(GENETransaction transaction){
    GENELog.log(GENEConstance.GENE_TRANSACTION,GENELog.INFO,0,"suspend current transaction...");
    Map resources = TransactionSynchronizer.getConnectionResources();
    // The map object moves to the outer transaction and the thread is left with none, so
    // bindConnectionResource creates a new map for the new transaction.
    transaction.setResources(resources);
    TransactionSynchronizer.setConnectionResources(null);
  }
  /**
   * Sets whatever map the transaction parked, which is null for a transaction that was never
   * suspended.
   */
  private void resume(GENETransaction transaction){
    GENELog.log(GENEConstance.GENE_TRANSACTION,GENELog.INFO,0,"resume the transaction...");
    Map resources = transaction.getResources();
    TransactionSynchronizer.setConnectionResources(resources);
  }
}
