/*
 * Holds the access item groups and standalone access items a controller checks against, filled
 * through addAccessItemGroup and addAccessItem by a provider such as DBAccessItemProvider. Here
 * checkAccess always returns null and the begin and end hooks do nothing; subclasses add the
 * limits using the protected finders.
 */
package com.aldarex.gene.accesscontrol;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GENEAccessController implements AccessController {
	private GENEAccessManager accessManager;
	
	private List accessItemGroups = new ArrayList();
	private Map accessItems = new HashMap();

	public GENEAccessController() {
	}
	
	/**
	 * Groups are scanned in the order added, and the first whose contains accepts the id wins.
	 */
	protected AccessItemGroup getAccessItemGroup(String accessItemId) {
		for (int i = 0; i < accessItemGroups.size(); i++) {
			AccessItemGroup group = (AccessItemGroup) accessItemGroups.get(i);
			
			if (group.contains(accessItemId))
				return group;
		}
		return null;
	}

	protected AccessItem getAccessItem(String accessItemId) {
		return (AccessItem) accessItems.get(accessItemId);
	}
	
	/**
	 * Keyed by item id, so a second item with the same id replaces the first.
	 */
	public void addAccessItem(AccessItem item) {
		accessItems.put(item.getId(), item);
	}
	
	public void addAccessItemGroup(AccessItemGroup group) {
		accessItemGroups.add(group);
	}
	
	public Object checkAccess(Context context, Object requestObject, String accessItemId) throws GENEException {
		return null;
	}

	public void beginAccess(Object obj) {
	}

	public void endAccess(Object obj, long begin) {
	}

	public Map getAccessItems() {
		return accessItems;
	}

	public List getAccessItemGroups() {
		return accessItemGroups;
	}
}
