package com.aldarex.gene.service;

/**
 * Base of the framework's services: a named, aliased singleton bean. Subclasses override
 * initialize (run once after the attributes are set) and terminate.
 */
public class GENEService implements Service {
	private String name;
	private String alias;

	public GENEService() {
	}

	public String getName() {
		return name;
	}

	/**
	 * The XML id attribute is the service's name.
	 */
	public void setId(String id) {
		this.name = id;
	}

	/**
	 * The alias, or the name when no alias is set.
	 */
	public String getAlias() {
		return alias != null ? alias : name;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean isSingleton() {
		return true;
	}

	/**
	 * Called once after the service is built; does nothing here.
	 */
	public void initialize() throws Exception {
	}

	/**
	 * Called when the service is shut down; does nothing here.
	 */
	public void terminate() {
	}
}
