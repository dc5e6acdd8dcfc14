package com.aldarex.gene.web.servlet;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;

/**
 * Application start-up hook: StartupListener instantiates the class named by the init-param
 * initClass and calls it once the GENE factory is ready.
 */
public interface Initializer {

	/**
	 * @param factory the flow component factory built at start-up; null when none was configured.
	 */
	public void initialize(GENEFlowComponentFactory factory) throws Exception;
}
