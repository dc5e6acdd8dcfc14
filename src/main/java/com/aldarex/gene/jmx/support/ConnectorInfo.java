/*
 * Holds the settings of one JMX connector (id, service URL, JMX version, user name, password and
 * whether the MBean server comes from the connector), plus the connector server object once one is
 * stored.
 */
package com.aldarex.gene.jmx.support;

import javax.management.remote.JMXConnectorServer;

/**
 * Describes a JMX connector: a JSR-160 connector server at a service URL, or (jmxVersion "1.0")
 * the legacy RMI connector.
 */
public class ConnectorInfo {

	private String id;

	private String serviceURL;

	/**
	 * Defaults to "1.2", so a connector is of the JSR-160 kind unless "1.0" is set explicitly.
	 */
	private String jmxVersion = "1.2";

	/**
	 * False unless set.
	 */
	private boolean getMBeanServerFromConnector;

	private String userName;

	private String password;

	/**
	 * Stays null until setJMXConnectorServer is called; this holder never creates it.
	 */
	private JMXConnectorServer jmxConnectorServer;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	/**
	 * @return "1.0" for the legacy connector, otherwise the JSR-160 one is created
	 */
	public String getJmxVersion() {
		return jmxVersion;
	}

	public void setJmxVersion(String jmxVersion) {
		this.jmxVersion = jmxVersion;
	}

	public boolean isGetMBeanServerFromConnector() {
		return getMBeanServerFromConnector;
	}

	public void setGetMBeanServerFromConnector(boolean getMBeanServerFromConnector) {
		this.getMBeanServerFromConnector = getMBeanServerFromConnector;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public JMXConnectorServer getJMXConnectorServer() {
		return jmxConnectorServer;
	}

	public void setJMXConnectorServer(JMXConnectorServer cs) {
		this.jmxConnectorServer = cs;
	}
}
