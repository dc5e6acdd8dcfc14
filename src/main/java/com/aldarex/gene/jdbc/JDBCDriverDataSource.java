/*
 * Opens a fresh connection through DriverManager on every call, with no pooling. It uses dbURL and
 * either per-call or configured credentials, layered over optional connection properties.
 * Connection and error counts are kept per instance, and failures raise a JMX error notification
 * before being rethrown.
 */
package com.aldarex.gene.jdbc;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.jmx.support.GENEJMXManager;
import com.aldarex.gene.log.GENELog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class JDBCDriverDataSource extends GENEDataSource {
	
	private String driverName;
	private String dbURL;
	private String userName;
	private String password;
	/**
	 * Raised before each attempt and lowered again when the attempt fails, so it counts successful
	 * opens.
	 */
	private int connectionCount = 0;
	private int connectErrorCount = 0;
	private Properties connectionProperties;
	
	@Override
	public Connection getConnection() throws SQLException {
		// Uses the configured userName and password; either may be null.
		return getConnection(this.userName, this.password);
	}

	@Override
	public Connection getConnection(String userName, String password)
			throws SQLException {
		try{
			// The configured properties serve as defaults of a new Properties, so setting user and
			// password below never alters the shared object; a null connectionProperties gives no
			// defaults.
			Properties props = new Properties(getConnectionProperties());
			// A null argument leaves any user from the defaults in effect.
			if (userName != null) {
				props.setProperty("user", userName);
			}
			if (password != null) {
				props.setProperty("password", password);
			}
	
			GENELog.log(GENEConstance.GENE_DATA_SOURCE, GENELog.DEBUG, 0, "Creating new JDBC Connection to ["
						+ dbURL + "]", null);
	
			connectionCount++;
			return DriverManager.getConnection(dbURL, props);
		}catch(SQLException e){
			connectionCount--;
			connectErrorCount++;
        	GENEJMXManager.sendNotification(this, this.getName(), "error", "Failed to get connection from " + dbURL);
			throw e;
		}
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

	public void setDriverName(String driverClassName) throws GENEException{
		this.driverName = driverClassName;
		try {
			// Loading the class runs its static initialiser, which is how a JDBC driver registers
			// with DriverManager. A missing class becomes a GENEException, with driverName already
			// set.
			Class.forName(this.driverName);
		} catch (ClassNotFoundException ex) {
			throw new GENEException("Could not load JDBC driver class ["
					+ this.driverName + "]", ex);
		}
		GENELog.log(GENEConstance.GENE_DATA_SOURCE, GENELog.INFO, 0, "Loaded JDBC driver: " + this.driverName,
							null);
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

	public Properties getConnectionProperties() {
		return connectionProperties;
	}

	public void setConnectionProperties(Properties connectionProperties) {
		this.connectionProperties = connectionProperties;
	}

	public int getConnectionCount() {
		return connectionCount;
	}

}
