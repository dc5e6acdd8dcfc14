/*
 * Records one object per AccessController in a HashMap; a repeated controller replaces its object,
 * and hasObject is true once any entry exists.
 */
package com.aldarex.gene.accesscontrol;

import java.util.HashMap;
import java.util.Map;

public class AccessControllerInfo {
	Map controllers = new HashMap();
	
	public void addControllerInfo(AccessController controller, Object obj) {
		controllers.put(controller, obj);
	}
	
	public boolean hasObject() {
		return !controllers.isEmpty();
	}
}
