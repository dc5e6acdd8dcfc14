package com.aldarex.gene.transaction;

public class GENETransactionDef {
  //require a trx,if not exsit, create new one, use exsit one or join
  public final static int TRX_REQUIRED = 0;
  //will create a transaction, if one exsit, will suspend it
  public final static int TRX_REQUIRE_NEW = 1;
  //can not attach to trx
  public final static int TRX_NONE = 2;

  /**
   * Defaults to TRX_REQUIRED. Any other value except TRX_REQUIRE_NEW makes getTransaction return
   * the current transaction, if any, unchanged.
   */
  int trsactionReq = TRX_REQUIRED;
  public GENETransactionDef() {

  }
  public GENETransactionDef(int trxType){
    trsactionReq = trxType;
  }
  public int getTrsactionReq() {
    return trsactionReq;
  }

  public void setTrsactionReq(int trsactionReq) {
    this.trsactionReq = trsactionReq;
  }
}
