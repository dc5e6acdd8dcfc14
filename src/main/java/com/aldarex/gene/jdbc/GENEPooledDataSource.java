/*
 * Connections come from a pool object configured from this bean's fields, and each is wrapped in a
 * GENEConnection tied to this data source. This object's releaseConnection hands a connection back
 * to that pool. Both getConnection variants build the pool lazily under a lock on this object, so
 * concurrent first calls create it once. The DataSource logging, login-timeout and wrapper methods
 * carry no behaviour.
 */
package com.aldarex.gene.jdbc;

import com.aldarex.gene.jmx.support.GENEJMXManager;
import com.aldarex.gene.service.GENEService;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * DataSource over a com.aldarex.util.database.ConnectionManager pool, built from the settings below
 * by initialize (which the parser calls once they are set), else on the first getConnection. Setters
 * called after that do not reach the pool already built.
 */
public class GENEPooledDataSource extends GENEDataSource{
	private String dataSourceName;	
	private String dbType;
	private String userName;
	private String password;
	private String validationSql;
	/**
	 * These defaults feed the pool's setters in initialize: checkInterval goes to
	 * setCheckInterval, connectionTimeOut (180000) and idleTimeOut (300000) go to the matching
	 * timeouts, and size goes to setMaxDBCon.
	 */
	private int checkInterval = 120100;
	private String driverName;
	private String dbURL;
	private int connectionTimeOut = 3*60*1000;
	private int idleTimeOut = 5*60*1000;
	private int size = 5;
	
	/**
	 * Null until initialize runs; both getConnection methods check it under this object's lock.
	 */
	private com.aldarex.util.database.ConnectionManager connectionMgr;
	
	public GENEPooledDataSource(){
		
	}
	
	public int getCheckInterval() {
		return checkInterval;
	}
	public void setCheckInterval(int checkInterval) {
		this.checkInterval = checkInterval;
	}
	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}
	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}
	public String getDataSourceName() {
		return dataSourceName;
	}
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}
	public String getDbType() {
		return dbType;
	}
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}
	public String getDbURL() {
		return dbURL;
	}
	public void setDbURL(String dbURL) {
		this.dbURL = dbURL;
	}
	public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	public int getIdleTimeOut() {
		return idleTimeOut;
	}
	public void setIdleTimeOut(int idleTimeOut) {
		this.idleTimeOut = idleTimeOut;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getValidationSql() {
		return validationSql;
	}
	public void setValidationSql(String validationSql) {
		this.validationSql = validationSql;
	}

	@Override
	public Connection getConnection(String userName, String password)
			throws SQLException {
		try{
			// The null check and initialize share one lock, so two first callers cannot each build
			// a pool; the pool call itself runs outside the lock.
			synchronized(this){
				if(connectionMgr == null){
					this.initialize();
				}
			}
			// Credentials go to the pool as given, not the configured userName and password.
			Connection conn = connectionMgr.getConnection(userName, password);
			return new GENEConnection(this, conn);
		}catch(SQLException e){
        	// A failure sends a JMX error notification naming this data source, then rethrows the
        	// original SQLException; the no-argument getConnection sends none.
        	GENEJMXManager.sendNotification(this, this.getName(), "error", "Failed to get connection from " + this.getDataSourceName());
			throw e;
		}
	}

	@Override
	public Connection getConnection() throws SQLException {
		synchronized(this){
			if(connectionMgr == null){
				this.initialize();
			}
		}
		
		Connection conn = connectionMgr.getConnection();
		return new GENEConnection(this, conn);
	}
	
	/**
	 * Calling it again replaces connectionMgr with a new pool built from the current settings.
	 */
	public void initialize() {
		com.aldarex.util.database.ConnectionManager cm = new com.aldarex.util.database.ConnectionManager(this.getDriverName(), this.getDbURL(), this.getUserName(), this.getPassword());
		cm.setIdleTimeOut(this.getIdleTimeOut());
		cm.setConnectionTimeOut(this.getConnectionTimeOut());
		cm.setMaxDBCon(this.getSize());
		cm.setCheckInterval(this.getCheckInterval());
		cm.setValidationSQL(this.getValidationSql());
		this.connectionMgr = cm;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Logging and login-timeout settings are not kept: the getters return null and 0, and the
	 * setters ignore their argument.
	 */
	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return null;
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return 0;
	}

	/**
	 * Needs connectionMgr, so initialize or a getConnection must have run first; the connection
	 * goes back to the pool.
	 */
	public void releaseConnection(Connection connection){
		this.connectionMgr.releaseConnection(connection);
	}

	/**
	 * Reports no wrapped interfaces: unwrap returns null and isWrapperFor returns false.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return null;
	}


	
}
