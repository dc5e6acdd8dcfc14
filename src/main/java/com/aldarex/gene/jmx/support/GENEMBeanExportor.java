package com.aldarex.gene.jmx.support;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the GENEMBeanInfo definitions of a factory's MBean file and registers the objects offered
 * to it whose id has a definition.
 */
public class GENEMBeanExportor {

	private Map mbeanInfos = new HashMap();

	public void addGENEMBeanInfo(GENEMBeanInfo info) {
		mbeanInfos.put(info.getId(), info);
	}

	/**
	 * Registers managedObj as an MBean when a definition with this id exists and a JMX manager runs;
	 * otherwise does nothing.
	 */
	public void exportMBean(String factoryId, Object managedObj, String id) {
		GENEMBeanInfo info = (GENEMBeanInfo) mbeanInfos.get(id);
		if (info != null && GENEJMXManager.getInstance() != null)
			GENEJMXManager.getInstance().doRegistMBean(factoryId, managedObj, info);
	}
}
