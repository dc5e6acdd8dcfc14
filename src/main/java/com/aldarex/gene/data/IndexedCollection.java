package com.aldarex.gene.data;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows plus the row template (getDataElement) that callers clone to make new rows.
 */
public class IndexedCollection extends DataElement {

	/** Class-wide alarm size: a warning is logged when a row added takes an iColl past it (0 = off). */
	private static long uniLimitSize = 0;

	private DataElement dataElement;
	private List rows = new ArrayList();

	public static void setUniLimitSize(long size) {
		uniLimitSize = size;
	}

	public static long getUniLimitSize() {
		return uniLimitSize;
	}

	/**
	 * The row template.
	 */
	public DataElement getDataElement() {
		return dataElement;
	}

	public void setDataElement(DataElement dataElement) {
		this.dataElement = dataElement;
	}

	/**
	 * Appends a row; logs a warning when the row count passes the alarm size.
	 */
	public void addDataElement(DataElement element) {
		rows.add(element);
		if (uniLimitSize > 0 && rows.size() > uniLimitSize)
			GENELog.log(GENEConstance.GENE_DATA, GENELog.WARNING, 0,
				"iColl [" + getName() + "] has " + rows.size() + " rows, more than the alarm size " + uniLimitSize);
	}

	/**
	 * Same as addDataElement.
	 */
	public void add(DataElement element) {
		addDataElement(element);
	}

	public DataElement getElementAt(int index) {
		return (DataElement) rows.get(index);
	}

	/**
	 * Same as getElementAt.
	 */
	public DataElement get(int index) {
		return getElementAt(index);
	}

	public void removeElementAt(int index) {
		rows.remove(index);
	}

	/**
	 * Same as removeElementAt.
	 */
	public void remove(int index) {
		removeElementAt(index);
	}

	/**
	 * Removes every row; the template stays.
	 */
	public void clear() {
		rows.clear();
	}

	public int size() {
		return rows.size();
	}

	/**
	 * Copies the template and clones every row.
	 */
	public Object clone() {
		IndexedCollection iColl = new IndexedCollection();
		iColl.setName(getName());
		if (dataElement != null)
			iColl.dataElement = (DataElement) dataElement.clone();
		for (int i = 0; i < rows.size(); i++)
			iColl.rows.add(getElementAt(i).clone());
		return iColl;
	}

	/**
	 * Renders {@code <iColl id="..">}, the rows one tab deeper, then {@code </iColl>}.
	 */
	public String toString(int tabCount) {
		StringBuffer buf = indent(new StringBuffer(), tabCount);
		buf.append("<iColl id=\"").append(getName()).append("\">\n");
		for (int i = 0; i < rows.size(); i++)
			buf.append(getElementAt(i).toString(tabCount + 1)).append("\n");
		indent(buf, tabCount).append("</iColl>");
		return buf.toString();
	}
}
