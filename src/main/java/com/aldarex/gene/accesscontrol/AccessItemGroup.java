package com.aldarex.gene.accesscontrol;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of access items sharing one concurrency limit.
 */
public class AccessItemGroup {
	private String id;
	private String label;
	private String desc;
	private int maxConcurrent;
	private int slope;
	private Map accessItems = new HashMap();
	private AccessInfo accessInfo = new AccessInfo();

	/**
	 * Stores the item under its id, replacing one with the same id.
	 */
	public void addAccessItem(AccessItem item) {
		accessItems.put(item.getId(), item);
	}

	public boolean contains(String itemId) {
		return accessItems.containsKey(itemId);
	}

	public AccessItem getAccessItem(String itemId) {
		return (AccessItem) accessItems.get(itemId);
	}

	/**
	 * Returns the live map of id to AccessItem.
	 */
	public Map getAccessItems() {
		return accessItems;
	}

	public AccessInfo getAccessInfo() {
		return accessInfo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getMaxConcurrent() {
		return maxConcurrent;
	}

	public void setMaxConcurrent(int maxConcurrent) {
		this.maxConcurrent = maxConcurrent;
	}

	public int getSlope() {
		return slope;
	}

	public void setSlope(int slope) {
		this.slope = slope;
	}
}
