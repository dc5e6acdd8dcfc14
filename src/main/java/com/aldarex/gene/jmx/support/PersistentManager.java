package com.aldarex.gene.jmx.support;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import java.util.Map;

import javax.management.AttributeChangeNotification;
import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Persists changes of externalized MBean attributes through the ParamProvider of the factory
 * that exported the MBean. The handback is {factoryId, Map attribute name -> externalized id}.
 */
public class PersistentManager implements NotificationListener {

	public void handleNotification(Notification notification, Object handback) {
		AttributeChangeNotification n = (AttributeChangeNotification) notification;
		Object[] hb = (Object[]) handback;
		String extId = (String) ((Map) hb[1]).get(n.getAttributeName());
		if (extId == null)
			return;
		try {
			ComponentFactory.getComponentFactory((String) hb[0]).getParamProvider()
					.updateValue(extId, n.getNewValue());
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_JMX, GENELog.ERROR, 0,
					"Failed to persist the attribute " + extId + " of factory " + hb[0], e);
		}
	}
}
