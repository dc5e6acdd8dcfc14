/*
 * Declares the same three operations with identical signatures as AccessController: checkAccess,
 * beginAccess and endAccess.
 */
package com.aldarex.gene.accesscontrol;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;

public interface AccessManager {
	public Object checkAccess(Context context, Object requestObject, String accessItemId) throws GENEException;
	
	public void beginAccess(Object obj);
	
	public void endAccess(Object obj, long begin);
}
