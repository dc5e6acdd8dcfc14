package com.aldarex.gene.jmx.support;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description of one MBean operation (a method of the managed object matched by name). Its
 * ParameterInfo children describe the method's parameters in order.
 */
public class OperationInfo {

	String name;

	String displayName;

	String displayFile;

	String description;

	String[] paramNames;

	private Map params = new LinkedHashMap();

	public void setName(String name) {
		this.name = name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setDisplayFile(String displayFile) {
		this.displayFile = displayFile;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return parameter name to ParameterInfo
	 */
	public Map getParams() {
		return params;
	}

	/**
	 * Adds the next parameter of the operation.
	 */
	public void addParameterInfo(ParameterInfo info) {
		params.put(info.name, info);
		paramNames = (String[]) params.keySet().toArray(new String[0]);
	}
}
