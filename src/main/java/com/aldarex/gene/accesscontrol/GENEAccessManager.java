package com.aldarex.gene.accesscontrol;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.service.GENEService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The "accessManager" context service: asks each configured controller in order and hands each
 * one back its own object on begin and end.
 */
public class GENEAccessManager extends GENEService implements AccessManager {
	private List controllers = new ArrayList();

	public void addAccessController(AccessController controller) {
		controllers.add(controller);
	}

	/**
	 * Returns an AccessControllerInfo with the controllers' non-null results, or null when there are
	 * none. When a controller refuses, the ones already admitted are begun and ended at once before
	 * the exception is rethrown, since the caller never ends a refused access.
	 */
	public Object checkAccess(Context context, Object requestObject, String accessItemId) throws GENEException {
		AccessControllerInfo info = new AccessControllerInfo();
		try {
			for (int i = 0; i < controllers.size(); i++) {
				AccessController controller = (AccessController) controllers.get(i);
				Object obj = controller.checkAccess(context, requestObject, accessItemId);
				if (obj != null) {
					info.addControllerInfo(controller, obj);
				}
			}
		} catch (GENEException e) {
			beginAccess(info);
			endAccess(info, System.currentTimeMillis());
			throw e;
		}
		return info.hasObject() ? info : null;
	}

	public void beginAccess(Object obj) {
		Iterator it = ((AccessControllerInfo) obj).controllers.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			((AccessController) entry.getKey()).beginAccess(entry.getValue());
		}
	}

	public void endAccess(Object obj, long begin) {
		Iterator it = ((AccessControllerInfo) obj).controllers.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			((AccessController) entry.getKey()).endAccess(entry.getValue(), begin);
		}
	}
}
