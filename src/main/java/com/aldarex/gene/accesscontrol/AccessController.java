/*
 * Contract for checking an access by item id, then bracketing that access with begin and end calls
 * that receive its start time.
 */
package com.aldarex.gene.accesscontrol;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;

public interface AccessController {
	public Object checkAccess(Context context, Object requestObject, String accessItemId) throws GENEException;
	
	public void beginAccess(Object obj);
	
	public void endAccess(Object obj, long begin);
}
