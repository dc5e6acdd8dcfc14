package com.aldarex.gene.jmx.support;

import java.util.ArrayList;
import java.util.List;

/**
 * Declarative description of one ModelMBean: its object name parts, attributes, operations and
 * the sub MBeans made from the managed object's sub components.
 */
public class GENEMBeanInfo {

	private String id;

	private String name;

	private String domain;

	private String type;

	private String description;

	private String displayName;

	/** Seconds a value read through the MBean stays cached; -1 caches nothing. */
	private int currencyTimeLimit = -1;

	private List attrInfoList = new ArrayList();

	private List operationInfoList = new ArrayList();

	private List subMBeanInfoList = new ArrayList();

	private String getSubComponent;

	private String getSubComponents;

	/**
	 * @return the id an object is exported under and notifications are sent to
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getCurrencyTimeLimit() {
		return currencyTimeLimit;
	}

	public void setCurrencyTimeLimit(int currencyTimeLimit) {
		this.currencyTimeLimit = currencyTimeLimit;
	}

	public List getAttrInfoList() {
		return attrInfoList;
	}

	public void addAttrInfo(AttrInfo info) {
		attrInfoList.add(info);
	}

	public List getOperationInfoList() {
		return operationInfoList;
	}

	public void addOperationInfo(OperationInfo info) {
		operationInfoList.add(info);
	}

	public List getSubMBeanInfoList() {
		return subMBeanInfoList;
	}

	/**
	 * Adds a sub MBean description.
	 */
	public void addGENEMBeanInfo(GENEMBeanInfo info) {
		subMBeanInfoList.add(info);
	}

	/**
	 * @return name of a no-argument method of the managed object returning one sub component
	 */
	public String getGetSubComponent() {
		return getSubComponent;
	}

	public void setGetSubComponent(String getSubComponent) {
		this.getSubComponent = getSubComponent;
	}

	/**
	 * @return name of a no-argument method returning a Collection, Map or array of sub components
	 */
	public String getGetSubComponents() {
		return getSubComponents;
	}

	public void setGetSubComponents(String getSubComponents) {
		this.getSubComponents = getSubComponents;
	}
}
