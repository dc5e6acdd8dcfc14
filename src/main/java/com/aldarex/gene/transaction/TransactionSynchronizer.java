/*
 * Keeps two per-thread values. One is a list of GENETransaction objects used as a stack, whose
 * last element is the current transaction. The other maps caller-chosen keys to ConnectionHolder
 * objects for that current transaction. The managers push and remove transactions here and swap
 * the map on suspend and resume; removing any transaction releases every connection in the map.
 */
package com.aldarex.gene.transaction;

import com.aldarex.gene.jdbc.ConnectionHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransactionSynchronizer {
  private static ThreadLocal resources = new ThreadLocal();
  private static ThreadLocal transactions = new ThreadLocal();

  public TransactionSynchronizer() {
  }

  /**
   * Builds an HTML fragment with a line break tag between the two counts; a missing list or map
   * counts as 0.
   */
  public static String getTransactionInfos(){
    List trxs = (List)transactions.get();
    HashMap map = (HashMap)resources.get();
    StringBuffer strBuf = new StringBuffer();
    if(trxs != null){
      strBuf.append("Trx count: " + trxs.size());
    }else{
      strBuf.append("Trx count: " + 0);
    }
    if(map != null){
      strBuf.append("<br>Res hold count: " + map.size());
    }else{
      strBuf.append("<br>Res hold count: " + 0);
    }
    
    return strBuf.toString();
  }
  public static Map getConnectionResources() {
    return (Map)resources.get();
  }

  public static void setConnectionResources(Map res) {
    resources.set(res);
  }

  public static ConnectionHolder getConnectionResource(Object key) {
    HashMap map = (HashMap) resources.get();
    if (map == null) {
      return null;
    }
    return (ConnectionHolder) map.get(key);
  }

  /**
   * Creates the map lazily on the first bind; binding an existing key replaces its holder.
   */
  public static void bindConnectionResource(Object key, ConnectionHolder resource) {
    HashMap map = (HashMap) resources.get();
    if (map == null) {
      map = new HashMap();
      resources.set(map);
    }
    map.put(key, resource);
  }

  /**
   * Removes the entry by key without releasing its connection.
   */
  public static void unbindConnectionResource(Object key, ConnectionHolder resource) {
    HashMap map = (HashMap) resources.get();
    if (map == null) {
      return;
    }
    map.remove(key);
  }

  public static void addTransaction(GENETransaction transaction) {
  	List trxs = (List) transactions.get();
  	if (trxs == null) {
  	  trxs = new ArrayList();
  	  transactions.set(trxs);
  	}
  	
  	trxs.add(transaction);
  
  }
  /**
   * If the list was never created nothing happens, not even connection release. remove uses
   * equals, which GENETransaction does not override, so only the identical object is removed.
   */
  public static void removeTransaction(GENETransaction transaction) {
  	List trxs = (List) transactions.get();
  	if (trxs == null) {
  		return;
  	}
  	
  	trxs.remove(transaction);
  	
  	HashMap map = (HashMap) resources.get();
    if (map != null) {
      Iterator chs = map.values().iterator();
      while (chs.hasNext()) {
        ConnectionHolder ch = (ConnectionHolder) chs.next();
        ch.releaseConnection();
      }
      map.clear();
    }
   
  }
  public static boolean isHaveTransaction() {
    List trxs = (List) transactions.get();
    return trxs !=null && trxs.size()>0;
  }
  
  public static List getTransactions() {
    return (List)transactions.get();
  }
  
  /**
   * Returns the most recently added transaction still present, or null when the list is missing or
   * empty.
   */
  public static GENETransaction getTransaction() {
    List trxs = (List) transactions.get();
    if (trxs == null) {
      return null;
    }
    
    if(trxs.size()>0) {
    	return (GENETransaction)trxs.get(trxs.size()-1);
    } else {
      return null;
    }
  }
}
