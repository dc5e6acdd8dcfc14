package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.util.GENEUtils;

/**
 * Help Item shown when the corrsponding (sub-)task shows.
 */
public class HelpItem {

	private String webContext;	
	//HelpItem显示的标签
	private String label;
	//链接URL
	private String href;
		
	//HelpItem的父TaskInfo
	private TaskInfo parent;

	/**
	 * Checks that the required properties are set.
	 * 
	 * @throws GENEException
	 */
	public void initialize() throws GENEException {

		// label and href are required. webContext is optional and is left out of the XML when
		// null.
		GENEUtils.checkParamNull(this, "label", label);
		GENEUtils.checkParamNull(this, "href", href);
	}

	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}
	/**
	 * @param label The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * @return Returns the href.
	 */
	public String getHref() {
		return href;
	}
	/**
	 * @param href The href to set.
	 */
	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * @return Returns the webContext.
	 */
	public String getWebContext() {
		return webContext;
	}
	/**
	 * @param webContext The webContext to set.
	 */
	public void setWebContext(String webContext) {
		this.webContext = webContext;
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
		// Without a parent, the description falls back to the XML form.
		if (parent != null) {
			return parent.getFullName()+"->"+this.label;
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
	 * Returns the XML form of this item, indented by the given number of tabs.
	 */
	public String toString(int tab) {

		// The prefix starts with a newline, so the output always begins on a new line. tab=2 gives
		// "\n\t\t<HelpItem .../>". Values are written without XML escaping.
		StringBuffer tabs = new StringBuffer("\n");
		for (int i = 0; i < tab; i++) {
			tabs.append("\t");
		}
		StringBuffer sb = new StringBuffer();

		sb.append(tabs).append("<HelpItem "
				+"label=\""+this.label+"\" "
				+"href=\""+this.href+"\"");
		if (this.webContext != null) {
			sb.append(" webContext=\""+this.webContext+"\"");
		}
		sb.append(" />");

		return sb.toString();
	}

	@Override
	public String toString() {

		return toString(0);
	}
}
