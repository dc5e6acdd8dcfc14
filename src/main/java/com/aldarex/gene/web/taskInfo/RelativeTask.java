package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.util.GENEUtils;

/**
 * Relative task info.
 */
public class RelativeTask {

	private String taskId;
	
	//RelativeTask的父TaskInfo
	private TaskInfo parent;

	/**
	 * Checks that the required properties are set.
	 * 
	 * @throws GENEException
	 */
	public void initialize() throws GENEException {
		
		// taskId is the only required property.
		GENEUtils.checkParamNull(this, "taskId", taskId);
	}

	/**
	 * @return Returns the taskId.
	 */
	public String getTaskId() {
		return taskId;
	}
	/**
	 * @param taskId The taskId to set.
	 */
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * @return Returns the parent.
	 */
	public TaskInfo getParent() {
		return parent;
	}
	/**
	 * @param parent The parent to set.
	 */
	public void setParent(TaskInfo parent) {
		this.parent = parent;
	}

	/**
	 * Get the descrption of the bean.
	 */
	public String getBeanDesc() {
		if (parent != null) {
			// Without a parent, the description falls back to the XML form.
			return parent.getFullName()+"->"+this.taskId;
		} else {
			return this.toString();
		}
	}

	/**
	 * Get the category of this bean
	 */
	public String getEmpCategory() {
		return GENEConstance.GENE_MVC;
	}

	/**
	 * Returns the XML form of this relative task, indented by the given number of tabs.
	 */
	public String toString(int tab) {
		
		// tab=1 gives "\n\t<RelativeTask taskId=\"...\" />". taskId is written without XML
		// escaping.
		StringBuffer tabs = new StringBuffer("\n");
		for (int i = 0; i < tab; i++) {
			tabs.append("\t");
		}
		StringBuffer sb = new StringBuffer();

		sb.append(tabs).append("<RelativeTask "
				+"taskId=\"" + this.taskId + "\""
				+ " />");

		return sb.toString();
	}

	@Override
	public String toString() {

		return toString(0);
	}
}
