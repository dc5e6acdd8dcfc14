package com.aldarex.gene.web.taskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the task tree that TaskInfoController hands to its taskView JSP (model TASK_TREE
 * and _PrevNode): a label, a link and child nodes.
 */
public class TaskTreeNode {
	private String label;
	private String href;
	private List childs = new ArrayList();

	/** Appends a child node. */
	public void add(TaskTreeNode node) {
		childs.add(node);
	}

	/** @return the child nodes (never null) */
	public List getChilds() {
		return childs;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** @return the encoded link, or null for a node that only groups its children */
	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
