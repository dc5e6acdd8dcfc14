/*
 * Hands out connections so that calls for one data source within a transaction share one
 * connection. getConnection reuses a holder bound through TransactionSynchronizer, or else opens a
 * new connection and, when a transaction is active, binds it with auto-commit off.
 * releaseConnection closes only connections that are not bound.
 */
package com.aldarex.gene.jdbc;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.transaction.TransactionSynchronizer;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class ConnectionManager {

	public static Connection getConnection(DataSource dataSource)
			throws GetConnectionFailedException {
		ConnectionHolder holder = TransactionSynchronizer
				.getConnectionResource(dataSource);
		// Nothing is bound for this data source yet.
		if (holder == null) {
			try {
		        GENELog.log(GENEConstance.GENE_TRANSACTION, GENELog.INFO, 0, "Apply new connection from data source...");
				Connection connection = dataSource.getConnection();
				if (TransactionSynchronizer.isHaveTransaction()) {
					holder = new ConnectionHolder(connection);
					TransactionSynchronizer.bindConnectionResource(dataSource,
							holder);
					// Auto-commit is switched off only when it was on, and the holder records this
					// so that its release restores it.
					if (connection.getAutoCommit()) {
						connection.setAutoCommit(false);
						holder.setNeedRecoverAutoCommit(true);
					}
				} 
				return connection;

			} catch (SQLException e) {
				throw new GetConnectionFailedException(
						"Failed to get connection from :" + dataSource, e);
			}

		} else {
			return holder.getConnection();
		}
	}

	public static void releaseConnection(DataSource dataSource,
			Connection connection) throws GENEJDBCException {

		ConnectionHolder holder = TransactionSynchronizer
				.getConnectionResource(dataSource);
		// A bound connection belongs to the transaction, so it is left open here for its holder to
		// close.
		if (holder != null) {
			return;
		}

		try {
	        GENELog.log(GENEConstance.GENE_TRANSACTION, GENELog.INFO, 0, "Do release the connection from data source: " + dataSource);
			connection.close();

		} catch (SQLException e) {
			throw new GENEJDBCException("Failed to release connection: ", e);
		}
	}
}
