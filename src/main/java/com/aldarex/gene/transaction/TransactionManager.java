/*
 * Marker interface with no methods, implemented by GENETransactionManager.
 */
package com.aldarex.gene.transaction;

public interface TransactionManager {
}
