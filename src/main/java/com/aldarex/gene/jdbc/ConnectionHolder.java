/*
 * Keeps one JDBC connection that ConnectionManager binds to a data source while a transaction is
 * active, and closes it again. ConnectionManager sets needRecoverAutoCommit when it switched the
 * connection's auto-commit off, so that releaseConnection can turn it back on before closing.
 */
package com.aldarex.gene.jdbc;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import java.sql.Connection;
import java.sql.SQLException;

public class ConnectionHolder {
	Connection connection = null;
	private int requestCount = 0;
	private boolean needRecoverAutoCommit = false;
	
	public ConnectionHolder() {
		super();
	}

	public ConnectionHolder(Connection connection) {
		super();
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public void releaseConnection(){
		// Returns at once when nothing is held, including after a successful release, because the
		// field is cleared then.
		if(connection == null){
			return;
		}
		
        GENELog.log(GENEConstance.GENE_TRANSACTION, GENELog.INFO, 0, "Do release the connection from data source.");
		try {
			if(needRecoverAutoCommit){
				connection.setAutoCommit(true);
			}
			connection.close();
			connection = null;
		} catch (SQLException e) {
			GENELog.log(GENEConstance.GENE_TRANSACTION, GENELog.ERROR, 0, "Do release the connection from data source exception", e);			
		}		
	}
	 
	public void doRequest(){
		this.requestCount++;
	}
	
	public void requestEnd(){
		this.requestCount--;
	}

	public boolean isNeedRecoverAutoCommit() {
		return needRecoverAutoCommit;
	}

	public void setNeedRecoverAutoCommit(boolean needRecoverAutoCommit) {
		this.needRecoverAutoCommit = needRecoverAutoCommit;
	}
	
}
