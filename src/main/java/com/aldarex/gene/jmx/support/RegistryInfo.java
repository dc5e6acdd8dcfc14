package com.aldarex.gene.jmx.support;

import java.rmi.registry.Registry;

/**
 * Location of the RMI registry the connectors bind into, and the identity of this node
 * (host, port and application name).
 */
public class RegistryInfo {

	private String host;

	private int port = Registry.REGISTRY_PORT;

	private String serverField;

	private String appName;

	/**
	 * @return registry host; null means the local host
	 */
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return name of the System property whose value is appended to the connector service names
	 */
	public String getServerField() {
		return serverField;
	}

	public void setServerField(String serverField) {
		this.serverField = serverField;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
