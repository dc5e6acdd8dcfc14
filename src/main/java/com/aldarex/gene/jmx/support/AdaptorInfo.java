package com.aldarex.gene.jmx.support;

/**
 * Describes a protocol adaptor (e.g. the JDMK HTML adaptor) that GENEJMXManager instantiates,
 * registers and starts.
 */
public class AdaptorInfo {

	private String objectName;

	private String adaptorClassName;

	private Object adaptor;

	private int port;

	private String startUpMethod;

	/**
	 * @return the ObjectName the adaptor is registered under
	 */
	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getAdaptorClassName() {
		return adaptorClassName;
	}

	public void setAdaptorClassName(String adaptorClassName) {
		this.adaptorClassName = adaptorClassName;
	}

	/**
	 * Keeps the live adaptor instance.
	 */
	public void setAdaptor(Object adaptor) {
		this.adaptor = adaptor;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return name of a no-argument method called after registration, or null for none
	 */
	public String getStartUpMethod() {
		return startUpMethod;
	}

	public void setStartUpMethod(String startUpMethod) {
		this.startUpMethod = startUpMethod;
	}
}
