/*
 * Rejects an access once the running accesses on a group or item reach a limit that shrinks as
 * that entry's latest response time grows. Callers run checkAccess, pass a non-null result to
 * beginAccess, and later pass it to endAccess with the start time in milliseconds. Those calls
 * feed the AccessInfo counters the check reads.
 */
package com.aldarex.gene.accesscontrol;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;

public class GENEConcurrentAccessController extends GENEAccessController {
	private String id;
	private int maxConcurrent = 10;
	private int slope = 5;
	
	/**
	 * A group containing the id takes precedence over a standalone item with that id; an unknown
	 * id returns null without any check. The limit uses this controller's maxConcurrent and slope.
	 * With defaults 10 and 5 and a latest response time of 1200 ms, 10 - 6000/1000 = 4, so a fifth
	 * concurrent access throws; at 3000 ms the result -5 is raised to 1.
	 */
	public Object checkAccess(Context context, Object requestObject, String accessItemId) throws GENEException {
		AccessItemGroup group = getAccessItemGroup(accessItemId);
		AccessInfo accessInfo = null;
		
		Object retObj = null;
		if (group != null) {
			accessInfo = group.getAccessInfo();
			retObj = group;
		} else {
			AccessItem item = getAccessItem(accessItemId);  //可能还需要检查一下这个group
			if (item != null) {
				retObj = item;
				accessInfo = item.getAccessInfo();
			}
		}
		if (accessInfo == null) {
			return null;
		}
		
		int timeElapsed = accessInfo.latestResponseTime;
		int allowedConcurrent = maxConcurrent - (timeElapsed * slope)/1000;
		if (allowedConcurrent <= 0) {
			allowedConcurrent = 1;
		}
		
		if (accessInfo.concurrentCount >= allowedConcurrent) {
			throw new GENEConcurrentAccessException("Access over allowed concurrent, when access [" + accessItemId + "].");
		}
		
		return retObj;
	}
	
	/**
	 * Anything that is not an AccessItem is cast to AccessItemGroup, so obj must be a checkAccess
	 * result.
	 */
	public void beginAccess(Object obj) {
		AccessInfo accessInfo = null;
		if (obj instanceof AccessItem) {
			accessInfo = ((AccessItem)obj).getAccessInfo();
		} else {
			accessInfo = ((AccessItemGroup)obj).getAccessInfo();
		}
		accessInfo.newAccess();
	}
	
	public void endAccess(Object obj, long beginTimeStamp) {
		AccessInfo accessInfo = null;
		if (obj instanceof AccessItem) {
			accessInfo = ((AccessItem)obj).getAccessInfo();
		} else {
			accessInfo = ((AccessItemGroup)obj).getAccessInfo();
		}
		accessInfo.endAccess(System.currentTimeMillis() - beginTimeStamp);
	}

	public int getMaxConcurrent() {
		return maxConcurrent;
	}

	public void setMaxConcurrent(int maxConcurrent) {
		this.maxConcurrent = maxConcurrent;
	}

	public int getSlope() {
		return slope;
	}

	public void setSlope(int slope) {
		this.slope = slope;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public AccessInfo getAccessInfo(String itemId) {
		AccessItemGroup group = getAccessItemGroup(itemId);
		if (group != null) {
			return group.getAccessInfo();
		}
		AccessItem item = getAccessItem(itemId);
		if (item != null) {
			return item.getAccessInfo();
		}
		return null;
	}

}
