package com.aldarex.gene.jmx.support;

/**
 * Name and description of one operation parameter.
 */
public class ParameterInfo {

	String name;

	String description;

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
