package com.aldarex.gene.transaction;

/**
 * A plain JDBC transaction: only the marker on the thread's transaction stack; commit and
 * rollback act on the connections bound by TransactionSynchronizer.
 */
public class GENEJDBCTransaction extends GENETransaction {
}
