/*
 * Holds one resource id and its text per language, keyed by locale strings such as "en_US";
 * getResource returns null for unknown or null languages.
 */
package com.aldarex.gene.web.jsptags;

import java.util.HashMap;

/**
 * 资源定义
 * 
 *
 */
public class ResourceDefine {
	private String resourceId;
	
	private HashMap resources;
	
	
	public ResourceDefine() {
		
	}
	
	
	public ResourceDefine(String resourceId) {
		this.resourceId = resourceId;
	}

	
	/**
	 * 增加资源，如果相同的语言种类有多个定义，则最后定义的语言资源有效。
	 *
	 */
	
	public void addResource (String language, String value) {
		// The map is created before the null check, so a call with a null argument still leaves an
		// empty map.
		if (resources == null) resources = new HashMap();
		
		if (language == null || value == null) return;
		// A second value for the same language replaces the first.
		resources.put(language, value);
	}
	
	public String getResource (String language) {
		if (language == null) return null;
		if (resources == null) return null;
		
		return (String)resources.get(language);
	}
	
	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String value) {
		resourceId = value;
	}

}
