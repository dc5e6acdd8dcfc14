/*
 * Per-transaction state: the rollback-only flag that commit checks, and the thread's connection
 * map parked here while a newer transaction runs.
 */
package com.aldarex.gene.transaction;

import java.util.Map;

public class GENETransaction {

  boolean rollBackOnly = false;

  private Map resources;
  
  public boolean isNewTransaction() {
    return false;
  }
  public void setRollbackOnly(boolean value){
    this.rollBackOnly = value;
  }
  public boolean isRollbackOnly(){
    return rollBackOnly;
  }
  public Map getResources() {
    return resources;
  }
  public void setResources(Map resources) {
    this.resources = resources;
  }
  
}
