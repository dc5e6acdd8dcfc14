package com.aldarex.gene.web.taskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One task of the task-info file: <TaskInfo id name action target> with relatedTask, helpItem
 * and advert children.
 */
public class TaskInfo {
	private String id;
	private String name;
	private String action;
	private String target;
	private TaskGroup parent;
	// null while the task has no such child, so the XML output can self-close the element
	private List relativeTasks;
	private List helpItems;
	private AdvertInfo advertInfo;

	/**
	 * Returns the ids of the enclosing groups and of this task joined by '.', e.g. "g1.g2.t1".
	 */
	public String getFullName() {
		String fullName = id;
		for (TaskGroup group = parent; group != null && group.getId() != null; group = group.getParent())
			fullName = group.getId() + "." + fullName;
		return fullName;
	}

	/** Adds a relatedTask/RelativeTask child. */
	public void addRelativeTask(RelativeTask relativeTask) {
		if (relativeTasks == null) relativeTasks = new ArrayList();
		relativeTask.setParent(this);
		relativeTasks.add(relativeTask);
	}

	/** Adds a helpItem child. */
	public void addHelpItem(HelpItem helpItem) {
		if (helpItems == null) helpItems = new ArrayList();
		helpItem.setParent(this);
		helpItems.add(helpItem);
	}

	/** Sets the advert child. */
	public void setAdvertInfo(AdvertInfo advertInfo) {
		advertInfo.setParent(this);
		this.advertInfo = advertInfo;
	}

	public AdvertInfo getAdvertInfo() {
		return advertInfo;
	}

	/** @return the RelativeTask children, or null when there are none */
	public List getRelativeTasks() {
		return relativeTasks;
	}

	/** @return the HelpItem children, or null when there are none */
	public List getHelpItems() {
		return helpItems;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public TaskGroup getParent() {
		return parent;
	}

	public void setParent(TaskGroup parent) {
		this.parent = parent;
	}
}
