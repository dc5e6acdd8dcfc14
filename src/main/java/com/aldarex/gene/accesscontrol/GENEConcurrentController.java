/*
 * Enforces concurrency limits at three levels before a request may proceed. The first is a
 * controller-wide limit that shrinks as the latest response time grows. The second is a per-item
 * limit read from the flow factory's access statistics. The third is a per-group limit that sums
 * the live counts of every item in the group. checkAccess throws GENEConcurrentAccessException at
 * the first limit reached; otherwise it records a new access on the controller-wide AccessInfo,
 * which endAccess later closes with the elapsed time. The remaining methods add, edit, remove and
 * describe items and groups in memory and mirror each successful change to an optional provider;
 * initialize must run first because every statistics lookup goes through the factory it sets.
 */
package com.aldarex.gene.accesscontrol;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEBusinessLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GENEConcurrentController extends GENEAccessController {
	/**
	 * Groups keyed by group id; an item id may sit in several groups, and each group holds its own
	 * AccessItem entry with its own extra allowance.
	 */
	protected Map accessItemGroups = new HashMap();
	private String id;
	/**
	 * Controller-wide ceiling; zero or a negative value turns the overall check in checkAccess
	 * off.
	 */
	private int maxConcurrent = 10;
	/**
	 * Reduction of the allowed count per second of latest response time; zero keeps the ceiling
	 * fixed.
	 */
	private int slope = 0;
	/**
	 * Controller-wide counters, incremented by checkAccess and closed by endAccess.
	 */
	private AccessInfo accessInfo = new AccessInfo();
	/**
	 * Fraction of a ceiling that stays allowed however slow responses get; see
	 * computeMinConcurrent.
	 */
	private double minRatio = 0.2;
	private GENEFlowComponentFactory factory;
	private IAccessItemProvider provider;

	/**
	 * Resolves the flow factory by name. When a provider is set, it clears both the groups and the
	 * ungrouped items before the provider reloads them, so a repeated call does not leave stale or
	 * duplicate entries.
	 */
	public void initialize(String factoryName)
	{
		factory = (GENEFlowComponentFactory) ComponentFactory.getComponentFactory(factoryName);
		if(provider != null)
		{
			accessItemGroups.clear();
			this.getAccessItems().clear();
			provider.loadAccessItems(this);
		}
	}

	/**
	 * Runs the checks in the order overall, item, groups. A denial at any stage throws before
	 * later stages run and before the access is counted. Being synchronized, the checks and the
	 * increment happen as one step per controller. Returns the item id unchanged.
	 */
	public synchronized Object checkAccess(Context context, Object requestObj, String accessItemId)
			throws GENEException {
		if (maxConcurrent > 0) {
			// Example: max 10, slope 2 and a latest response of 3000 ms give 10 - 6 = 4 allowed,
			// so a request arriving while 4 are running is denied.
			int allowedConcurrent = computeAllowedConcurrent(maxConcurrent,
					slope, accessInfo.latestResponseTime);
			int current = accessInfo.concurrentCount;
			if (current >= allowedConcurrent) {
				throw new GENEConcurrentAccessException(
						"Access denied because of too many concurrent accesses. ["
								+ accessItemId
								+ " CURRENT:"
								+ current
								+ " ALLOWED(OVERALL):"
								+ allowedConcurrent
								+ "].");
			}
		}

		// Only ungrouped items carry their own limits; they are compared with the factory's live
		// statistics for the same id, and an item with no statistics yet passes this stage.
		AccessItem item = getAccessItem(accessItemId);
		if (item != null) {
			AccessInfo accessInfo = factory.getFlowAccessInfo(accessItemId);
			if (accessInfo != null) {
				int allowedConcurrent = computeAllowedConcurrent(item
						.getMaxConcurrent(), item.getSlope(),
						accessInfo.latestResponseTime);
				int current = accessInfo.concurrentCount;
				if (current >= allowedConcurrent) {
					throw new GENEConcurrentAccessException(
							"Access denied because of too many concurrent accesses. ["
									+ accessItemId
									+ " CURRENT:"
									+ current
									+ " ALLOWED:"
									+ allowedConcurrent + "].");
				}
			}
		}

		// Each group containing the item is checked against its plain maximum plus the item's
		// extra; the group slope is not applied here.
		List groups = getAccessItemGroupList(accessItemId);
		for (int i = 0; i < groups.size(); i++) {
			AccessItemGroup group = (AccessItemGroup) groups.get(i);

			int allowedConcurrent = group.getMaxConcurrent();
			int current = getGroupConcurrentCount(group);
			AccessInfo accessInfo = group.getAccessInfo();
			// The summed count and its all-time peak are written into the group's AccessInfo,
			// which getAccessItemGroupInfo reports as historyMax and historyMaxTime.
			accessInfo.concurrentCount = current;
			if (current > accessInfo.maxConcurrentCount) {
				accessInfo.maxConcurrentCount = current;
				accessInfo.maxConcurrentTimeStamp = System
						.currentTimeMillis();
			}

			int extra = group.getAccessItem(accessItemId).getExtra();
			// Example: group max 20 and extra 5 deny the request once the summed count reaches 25.
			if (current >= (allowedConcurrent + extra)) {
				throw new GENEConcurrentAccessException(
						"Access denied because of too many concurrent accesses. ["
								+ accessItemId + " CURRENT:" + current
								+ " ALLOWED(GROUP):" + allowedConcurrent + "(+"
								+ extra + ")].");
			}
		}
		// This is the controller-wide field, not the locals of the same name declared inside the
		// blocks above.
		accessInfo.newAccess();

		return accessItemId;
	}

	/**
	 * No per-request work is done here; the controller-wide count is incremented in checkAccess
	 * instead.
	 */
	public void beginAccess(Object accessInfo) {
		// to do nothing...
	}

	/**
	 * The accessInfo argument is ignored; the elapsed milliseconds since beginTimeStamp are handed
	 * to the controller-wide counters.
	 */
	public void endAccess(Object accessInfo, long beginTimeStamp) {
		long timeUsed = System.currentTimeMillis() - beginTimeStamp;
		this.accessInfo.endAccess(timeUsed);
	}

	/**
	 * Sums the factory's live concurrent count over every item in the group; items without
	 * statistics add nothing, and an empty group counts zero.
	 */
	public int getGroupConcurrentCount(AccessItemGroup group) {
		int count = 0;
		Map items = group.getAccessItems();
		Iterator it = items.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			AccessItem item = (AccessItem) items.get(key);
			String accessItemId = item.getId();
			AccessInfo info = factory.getFlowAccessInfo(accessItemId);
			if (info != null) {
				count += info.getConcurrentCount();
			}
		}
		return count;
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

	public double getMinRatio() {
		return minRatio;
	}

	/**
	 * Parses the text with Double.parseDouble, which throws NumberFormatException on non-numeric
	 * input.
	 */
	public void setMinRatio(String minRatio) {
		this.minRatio = Double.parseDouble(minRatio);
	}

	/**
	 * Subtracts slope per second of timeElapsed (milliseconds) from the ceiling using integer
	 * division, and never returns less than computeMinConcurrent. Example: max 10, slope 2 and
	 * 5000 ms give 0, which is raised to the floor of 2.
	 */
	protected int computeAllowedConcurrent(int maxConcurrent, int slope,
			int timeElapsed) {
		int allowedConcurrent = maxConcurrent
				- (timeElapsed * slope / 1000);
		int minConcurrent = computeMinConcurrent(maxConcurrent);
		if (allowedConcurrent < minConcurrent) {
			allowedConcurrent = minConcurrent;
		}
		return allowedConcurrent;
	}

	/**
	 * Rounds up, so max 10 at ratio 0.2 gives 2 and max 3 gives 1.
	 */
	protected int computeMinConcurrent(int maxConcurrent) {
		return (int) Math.ceil(maxConcurrent * minRatio);
	}

	public IAccessItemProvider getAccessItemProvider() {
		return provider;
	}

	public void setAccessItemProvider(IAccessItemProvider provider)
	{
		this.provider = provider;
	}
	
	/**
	 * Returns the first group containing the id in HashMap iteration order, which is unspecified
	 * when several groups match; returns null if none does.
	 */
	protected AccessItemGroup getAccessItemGroup(String accessItemId) {
		Iterator it = accessItemGroups.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			AccessItemGroup group = (AccessItemGroup) accessItemGroups.get(key);
			if (group.contains(accessItemId)) {
				return group;
			}
		}
		return null;
	}

	public void addAccessItemGroup(AccessItemGroup group) {
		accessItemGroups.put(group.getId(), group);
	}

	/**
	 * Collects every group containing the id; the list is empty, never null, when none does.
	 */
	protected List getAccessItemGroupList(String accessItemId) {
		List groups = new ArrayList();
		Iterator it = accessItemGroups.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			AccessItemGroup group = (AccessItemGroup) accessItemGroups.get(key);
			if (group.contains(accessItemId)) {
				groups.add(group);
			}
		}
		return groups;
	}

	public int getConcurrentCount() {
		return accessInfo.concurrentCount;
	}

	/**
	 * Splits at the first dot: "order.create" gives ["order", "create"] and "a.b.c" gives ["a",
	 * "b.c"]; a name without a dot gives null.
	 */
	private String[] getBizAndOpId(String opFullName) {
		int idx = opFullName.indexOf('.');
		if (idx == -1)
			return null; // error. invalid opFullName format, should be
		// "biz_id.op_id"

		String bizId = opFullName.substring(0, idx);
		String opId = opFullName.substring(idx + 1);
		return new String[] { bizId, opId };
	}

	/**
	 * Result codes: 0 added, 1 already present, 2 group not found, and 3 for an id that is
	 * malformed or names an unknown business flow or operation, including any exception raised
	 * during that lookup. The id is validated against the factory before any group lookup.
	 */
	public int addAccessItem(String id, String groupId, int maxConcurrent, int slope, int extra) {
		String[] ids = getBizAndOpId(id);
		if (ids == null) {
			return 3;
		} else {
			try {
				GENEBusinessLogic biz = (GENEBusinessLogic) factory
						.getGENEFlow(ids[0]);
				if (biz == null)
					return 3;
				if (biz.getOperations().get(ids[1]) == null)
					return 3;
			} catch (Exception e) {
				return 3;
			}
		}

		AccessItem newItem = new AccessItem();
		newItem.setId(id);

		if (groupId != null) {
			AccessItemGroup group = (AccessItemGroup) this.accessItemGroups
					.get(groupId);

			if (group == null)
				return 2;
			if (group.getAccessItem(id) != null)
				return 1;

			// Inside a group only the extra allowance is stored; the maxConcurrent and slope
			// arguments are not used on this path, because checkAccess compares grouped items
			// against the group's maximum.
			newItem.setExtra(extra);
			group.addAccessItem(newItem);
		} else {
			if (this.getAccessItem(id) != null)
				return 1;

			// Ungrouped items carry their own ceiling and slope for the per-item check in
			// checkAccess; the extra argument is not used on this path.
			newItem.setMaxConcurrent(maxConcurrent);
			newItem.setSlope(slope);

			this.addAccessItem(newItem);
		}
		
		// The provider is told only after the in-memory change has succeeded, so a rejected call
		// leaves both sides untouched.
		if(provider != null)
			provider.addAccessItem(newItem, groupId);

		return 0;
	}

	/**
	 * Uses the same codes as addAccessItem for 0, 1 and 2; the id is not validated against the
	 * factory here.
	 */
	public int removeAccessItem(String id, String groupId) {
		if (groupId != null) {
			AccessItemGroup group = (AccessItemGroup) this.accessItemGroups
					.get(groupId);

			if (group == null)
				return 2;
			if (group.getAccessItem(id) == null)
				return 1;

			group.getAccessItems().remove(id);
		} else {
			if (this.getAccessItem(id) == null)
				return 1;

			this.getAccessItems().remove(id);
		}

		if(provider != null)
			provider.removeAccessItem(id, groupId);
		
		return 0;
	}

	/**
	 * Like addAccessItem, grouped items change only extra and ungrouped items change only
	 * maxConcurrent and slope; the provider then receives the updated AccessItem.
	 */
	public int editAccessItem(String id, String groupId, int maxConcurrent, int slope, int extra) {
		AccessItem item = null;

		if (groupId != null) {
			AccessItemGroup group = (AccessItemGroup) this.accessItemGroups
					.get(groupId);

			if (group == null)
				return 2;

			item = group.getAccessItem(id);

			if (item == null)
				return 1;

			item.setExtra(extra);
		} else {
			item = this.getAccessItem(id);

			if (item == null)
				return 1;

			item.setMaxConcurrent(maxConcurrent);
			item.setSlope(slope);
		}

		if(provider != null)
			provider.editAccessItem(item, groupId);
		
		return 0;
	}

	/**
	 * Builds one map per group with numeric fields rendered as strings, in HashMap iteration
	 * order.
	 */
	public List getAccessItemGroupsInfo() {
		List groupsInfo = new ArrayList();
		Iterator it = accessItemGroups.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			AccessItemGroup group = (AccessItemGroup) accessItemGroups.get(key);
			Map groupInfo = new HashMap();
			groupInfo.put("id", group.getId());
			groupInfo.put("label", group.getLabel());
			groupInfo.put("desc", group.getDesc());
			groupInfo.put("maxConcurrent", ""+group.getMaxConcurrent());
			groupInfo.put("slope", ""+group.getSlope());
			groupsInfo.add(groupInfo);
		}
		return groupsInfo;
	}

	public Map getAccessItemGroupInfo(String groupId) {
		AccessItemGroup group = (AccessItemGroup) accessItemGroups
				.get(groupId);
		if (group == null)
			return null;

		Map groupInfo = new HashMap();
		groupInfo.put("id", group.getId());
		groupInfo.put("label", group.getLabel());
		groupInfo.put("desc", group.getDesc());
		groupInfo.put("maxConcurrent", "" + group.getMaxConcurrent());
		groupInfo.put("slope", "" + group.getSlope());
		// historyMax is the peak summed count that checkAccess writes into the group's AccessInfo.
		groupInfo.put("historyMax", ""+ group.getAccessInfo().maxConcurrentCount);
		groupInfo.put("historyMaxTime", group.getAccessInfo().getMaxConcurrentTimeStamp());

		return groupInfo;
	}

	/**
	 * Statistics come from the factory by item id, so the history fields are absent when the flow
	 * has none yet; returns null if the group or the item does not exist.
	 */
	public Map getAccessItemInfo(String id, String groupId) {
		AccessItem item = null;

		if (groupId != null) {
			AccessItemGroup group = (AccessItemGroup) this.accessItemGroups
					.get(groupId);
			if (group == null)
				return null;

			item = group.getAccessItem(id);
			if (item == null)
				return null;
		} else {
			item = this.getAccessItem(id);
			if (item == null)
				return null;
		}

		AccessInfo info = factory.getFlowAccessInfo(id);

		Map itemInfo = new HashMap();
		itemInfo.put("id", item.getId());
		itemInfo.put("maxConcurrent", "" + item.getMaxConcurrent());
		itemInfo.put("slope", "" + item.getSlope());
		itemInfo.put("extra", "" + item.getExtra());
		if (info != null) {
			itemInfo.put("historyMax", "" + info.maxConcurrentCount);
			itemInfo.put("historyMaxTime", info
					.getMaxConcurrentTimeStamp());
		}

		return itemInfo;
	}

	public List getAccessItemsInfo(String groupId) {
		List itemsInfo = new ArrayList();

		Map itemsMap = null;

		// A null groupId lists the ungrouped items; an unknown groupId returns null, while an
		// existing empty group gives an empty list.
		if (groupId == null)
			itemsMap = this.getAccessItems(); // no access group for the item;
		else {
			AccessItemGroup group = (AccessItemGroup) this.accessItemGroups
					.get(groupId);
			if (group == null)
				return null;
			itemsMap = group.getAccessItems();
		}

		Iterator it = itemsMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			AccessItem item = (AccessItem) itemsMap.get(key);
			AccessInfo info = factory.getFlowAccessInfo(key);

			Map itemInfo = new HashMap();
			itemInfo.put("id", item.getId());
			itemInfo.put("maxConcurrent", "" + item.getMaxConcurrent());
			itemInfo.put("slope", "" + item.getSlope());
			itemInfo.put("extra", "" + item.getExtra());
			if (info != null) {
				itemInfo.put("historyMax", "" + info.maxConcurrentCount);
				itemInfo.put("historyMaxTime", info
						.getMaxConcurrentTimeStamp());
			}

			itemsInfo.add(itemInfo);
		}

		return itemsInfo;
	}

	/**
	 * Returns 1 without changes when the id is taken; otherwise it registers the group, notifies
	 * the provider and returns 0.
	 */
	public int addNewAccessItemGroup(String id, String label, String desc, int maxConcurrent, int slope) {
		if (accessItemGroups.get(id) != null)
			return 1;

		AccessItemGroup newGroup = new AccessItemGroup();
		newGroup.setId(id);
		newGroup.setLabel(label);
		newGroup.setDesc(desc);
		newGroup.setMaxConcurrent(maxConcurrent);
		newGroup.setSlope(slope);

		this.addAccessItemGroup(newGroup);
		
		if(provider != null)
			provider.addAccessItemGroup(newGroup);
		
		return 0;
	}

	public int removeAccessItemGroup(String id) {
		if (accessItemGroups.get(id) == null)
			return 1;

		// Removing the group also drops the AccessItem entries it holds; ungrouped items with the
		// same ids are not touched.
		this.accessItemGroups.remove(id);
		if(provider != null)
			provider.removeAccessItemGroup(id);
		return 0;
	}

	public int editAccessItemGroup(String id, String label, String desc, int maxConcurrent, int slope) {
		if (accessItemGroups.get(id) == null)
			return 1;

		AccessItemGroup group = (AccessItemGroup) this.accessItemGroups.get(id);
		// A null label or desc keeps the current text, but maxConcurrent and slope are always
		// overwritten.
		if (label != null)
			group.setLabel(label);
		if (desc != null)
			group.setDesc(desc);
		group.setMaxConcurrent(maxConcurrent);
		group.setSlope(slope);
		
		if(provider != null)
			provider.editAccessItemGroup(group);
		
		return 0;
	}
}
