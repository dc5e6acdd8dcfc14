package com.aldarex.gene.data;

/**
 * Base of every data node (field, keyed and indexed collection): a name and an XML rendering.
 */
public abstract class DataElement implements Cloneable {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The XML id attribute is the element's name.
	 */
	public void setId(String id) {
		this.name = id;
	}

	/**
	 * Returns a copy of this element; collections copy their elements too.
	 */
	public abstract Object clone();

	/**
	 * XML rendering indented by tabCount tabs.
	 */
	public abstract String toString(int tabCount);

	public String toString() {
		return toString(0);
	}

	/**
	 * Appends tabCount tabs to buf.
	 */
	protected static StringBuffer indent(StringBuffer buf, int tabCount) {
		for (int i = 0; i < tabCount; i++)
			buf.append("\t");
		return buf;
	}
}
