package com.aldarex.gene.jmx.support;

import java.util.Arrays;
import java.util.List;

/**
 * Description of one MBean attribute. access holds 'R' and/or 'W'; legal values are given as
 * comma-separated lists.
 */
public class AttrInfo {

	String name;

	String access = "RW";

	String displayName;

	String displayFile;

	String description;

	Object defaultValue;

	List legalValues;

	List legalValueDescs;

	int maxValue;

	int minValue;

	private String externalizedId;

	/** Seconds a read value stays cached; -1 caches nothing. */
	private int currencyTimeLimit = -1;

	public void setName(String name) {
		this.name = name;
	}

	public void setAccess(String access) {
		this.access = access;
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

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setLegalValues(String legalValues) {
		this.legalValues = Arrays.asList(legalValues.split(","));
	}

	public void setLegalValueDescs(String legalValueDescs) {
		this.legalValueDescs = Arrays.asList(legalValueDescs.split(","));
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	/**
	 * @return id under which changes of this attribute are persisted, or null for none
	 */
	public String getExternalizedId() {
		return externalizedId;
	}

	public void setExternalizedId(String externalizedId) {
		this.externalizedId = externalizedId;
	}

	public int getCurrencyTimeLimit() {
		return currencyTimeLimit;
	}

	public void setCurrencyTimeLimit(int currencyTimeLimit) {
		this.currencyTimeLimit = currencyTimeLimit;
	}
}
