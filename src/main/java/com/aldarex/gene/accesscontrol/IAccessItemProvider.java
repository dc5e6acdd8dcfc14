/*
 * Persistence callbacks for a controller's items and groups: loadAccessItems fills the controller,
 * and the other methods follow each successful in-memory change, with a null groupId meaning an
 * ungrouped item.
 */
package com.aldarex.gene.accesscontrol;

public interface IAccessItemProvider {
	public void loadAccessItems(GENEAccessController controller);
	public void addAccessItem(AccessItem item, String groupId);
	public void removeAccessItem(String id, String groupId);
	public void editAccessItem(AccessItem item, String groupId);
	public void addAccessItemGroup(AccessItemGroup group);
	public void removeAccessItemGroup(String id);
	public void editAccessItemGroup(AccessItemGroup group);
}
