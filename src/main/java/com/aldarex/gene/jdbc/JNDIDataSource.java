/*
 * Gives connections from a DataSource found by a JNDI lookup of jndiName. The lookup runs on the
 * first getConnection call, with an environment built from whichever naming settings are set. The
 * result is cached in dataSource for later calls. The two-argument getConnection also sends a JMX
 * error notification on failure before rethrowing.
 */
package com.aldarex.gene.jdbc;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.jmx.support.GENEJMXManager;
import com.aldarex.gene.log.GENELog;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class JNDIDataSource extends GENEDataSource {
	
	/**
	 * These naming settings are read only during the lookup, so changing them has no effect once
	 * dataSource is cached.
	 */
	private String jndiName;	
	private String initialContextFactory;
	private String securityProncipal;
	private String securityCredentials;
	private String urlPkgPrefixes;
	private String providerUrl;
	private Properties connectionProperties;

	/**
	 * Cached lookup result shared by both getConnection variants.
	 */
	private DataSource dataSource;
		
	public JNDIDataSource() {
		super();
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	@Override
	public Connection getConnection() throws SQLException {
		// A failed lookup throws SQLException; the next call tries the lookup again.
		if(dataSource == null){
			initializeDataSource();
		}		
		
		return dataSource.getConnection();
	}

	@Override
	public Connection getConnection(String userName, String password)
			throws SQLException {
		try{
			if(dataSource == null){
				initializeDataSource();
			}
			// Username and password go to the looked-up DataSource as given.
			return dataSource.getConnection(userName,  password);			
		}catch(SQLException e){
			GENEJMXManager.sendNotification(this, this.getName(), "error", 
					"Failed to get connection from " + jndiName);
			throw e;
		}
	}

	/**
	 * Every failure here is logged. A failed lookup is thrown as SQLException; if the lookup
	 * succeeded but applying properties failed, dataSource stays set and is used as is.
	 */
	private void initializeDataSource() throws SQLException {
		try {
			// Each setting goes in only when it is non-null, under the standard JNDI environment
			// keys, so unset values fall back to the naming provider's defaults.
			Properties properties = new Properties();
			if (initialContextFactory != null) {
				properties.setProperty("java.naming.factory.initial",
						initialContextFactory);
			}

			if (providerUrl != null) {
				properties.setProperty("java.naming.provider.url", providerUrl);
			}

			if (securityProncipal != null) {
				properties.setProperty("java.naming.security.principal",
						securityProncipal);
			}

			if (securityCredentials != null) {
				properties.setProperty("java.naming.security.credentials",
						securityCredentials);
			}

			if (urlPkgPrefixes != null) {
				properties.setProperty("java.naming.factory.url.pkgs",
						urlPkgPrefixes);
			}

			final Context ctx;
			// With no settings at all, the no-argument InitialContext is used, which takes its
			// environment from system properties and jndi.properties resources.
			if (properties.size() != 0) {
				ctx = new InitialContext(properties);
			} else {
				ctx = new InitialContext();
			}

			// If the bound object is not a DataSource, the cast throws ClassCastException. That is
			// caught below with dataSource still null, so the caller gets SQLException.
			dataSource = (DataSource) ctx.lookup(jndiName);
			
			Properties connProp = this.getConnectionProperties();
			// Extra settings apply only when the stored Properties object also implements
			// ConnectionProperties; plain Properties are ignored.
			if (connProp != null && connProp instanceof ConnectionProperties) {
				((ConnectionProperties) connProp)
						.applyConnectionProperties(dataSource);
			}

		} catch (Exception e) {
			// Covers naming, cast and property errors alike.
			GENELog.log(GENEConstance.GENE_DATA_SOURCE, GENELog.ERROR, 0,
					"Failed to initialize data Source jndiName=" + jndiName, e);
			if (dataSource == null) {
				throw new SQLException("Failed to initialize data Source jndiName=" + jndiName, e);
			}
		}
	}
	
	public String getInitialContextFactory() {
		return initialContextFactory;
	}

	public void setInitialContextFactory(String initialContextFactory) {
		this.initialContextFactory = initialContextFactory;
	}

	public String getSecurityCredentials() {
		return securityCredentials;
	}

	public void setSecurityCredentials(String securityCredentials) {
		this.securityCredentials = securityCredentials;
	}

	public String getSecurityProncipal() {
		return securityProncipal;
	}

	public void setSecurityProncipal(String securityProncipal) {
		this.securityProncipal = securityProncipal;
	}

	public String getUrlPkgPrefixes() {
		return urlPkgPrefixes;
	}

	public void setUrlPkgPrefixes(String urlPkgPrefixes) {
		this.urlPkgPrefixes = urlPkgPrefixes;
	}

	public String getProviderUrl() {
		return providerUrl;
	}

	public void setProviderUrl(String providerUrl) {
		this.providerUrl = providerUrl;
	}

	public Properties getConnectionProperties() {
		return connectionProperties;
	}

	public void setConnectionProperties(Properties connectionProperties) {
		this.connectionProperties = connectionProperties;
	}
}
