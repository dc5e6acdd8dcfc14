package com.aldarex.gene.web.taskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the task tree: <TaskGroup id name action target dftTaskId groupShow> holding
 * TaskGroup and TaskInfo children. The root element <TaskModel> is a TaskGroup without id.
 */
public class TaskGroup {
	private String id;
	private String name;
	private String action;
	private String target;
	private String dftTaskId;
	private boolean groupShow;
	private TaskGroup parent;
	// TaskGroup and TaskInfo children in XML order
	private List childs = new ArrayList();
	private List subGroups = new ArrayList();

	/** Adds a sub-group. */
	public void addTaskGroup(TaskGroup group) {
		group.setParent(this);
		childs.add(group);
		subGroups.add(group);
	}

	/** Adds a task. */
	public void addTaskInfo(TaskInfo task) {
		task.setParent(this);
		childs.add(task);
	}

	/**
	 * Finds the task with the given id anywhere below this group, in XML order; null if none.
	 */
	public TaskInfo findTaskInfo(String taskId) {
		for (int i = 0; i < childs.size(); i++) {
			Object child = childs.get(i);
			if (child instanceof TaskGroup) {
				TaskInfo task = ((TaskGroup) child).findTaskInfo(taskId);
				if (task != null) return task;
			} else if (((TaskInfo) child).getId().equals(taskId)) {
				return (TaskInfo) child;
			}
		}
		return null;
	}

	/**
	 * Walks the sub-groups by a dotted id path relative to this group, e.g. "g1.g2"; null when a
	 * step is not found.
	 */
	public TaskGroup getTaskGroupDirectory(String path) {
		int idx = path.indexOf('.');
		String groupId = idx == -1 ? path : path.substring(0, idx);
		for (int i = 0; i < subGroups.size(); i++) {
			TaskGroup group = (TaskGroup) subGroups.get(i);
			if (groupId.equals(group.getId()))
				return idx == -1 ? group : group.getTaskGroupDirectory(path.substring(idx + 1));
		}
		return null;
	}

	/** @return the TaskGroup and TaskInfo children in XML order (never null) */
	public List getChilds() {
		return childs;
	}

	/** @return the TaskGroup children only */
	public List getSubGroups() {
		return subGroups;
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

	/** @return the id of the task opened when the group is chosen */
	public String getDftTaskId() {
		return dftTaskId;
	}

	public void setDftTaskId(String dftTaskId) {
		this.dftTaskId = dftTaskId;
	}

	/** @return whether the menus show the sub-groups inline with their children */
	public boolean isGroupShow() {
		return groupShow;
	}

	public void setGroupShow(boolean groupShow) {
		this.groupShow = groupShow;
	}

	public TaskGroup getParent() {
		return parent;
	}

	public void setParent(TaskGroup parent) {
		this.parent = parent;
	}
}
