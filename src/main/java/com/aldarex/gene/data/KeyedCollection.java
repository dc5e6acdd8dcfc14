package com.aldarex.gene.data;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Ordered map of named data elements. Names may be dotted paths through nested kColls ("a.b.c").
 */
public class KeyedCollection extends DataElement {

	private Map elements = new LinkedHashMap();

	public KeyedCollection() {
	}

	public KeyedCollection(String name) {
		setName(name);
	}

	/**
	 * Finds the element with this name, else at this dotted path; null when absent.
	 * @throws InvalidArgumentException a path step is not a kColl
	 */
	public DataElement getDataElement(String name) throws InvalidArgumentException {
		int dot = name.indexOf('.');
		if (dot < 0 || elements.containsKey(name))
			return (DataElement) elements.get(name);
		DataElement head = (DataElement) elements.get(name.substring(0, dot));
		if (head == null)
			return null;
		if (!(head instanceof KeyedCollection))
			throw new InvalidArgumentException("[" + name.substring(0, dot) + "] in [" + name + "] is not a kColl");
		return ((KeyedCollection) head).getDataElement(name.substring(dot + 1));
	}

	/**
	 * The element at a position in definition order.
	 */
	public DataElement getDataElement(int index) {
		Iterator it = elements.values().iterator();
		for (int i = 0; i < index; i++)
			it.next();
		return (DataElement) it.next();
	}

	/**
	 * Value of the field at a (dotted) name.
	 * @throws ObjectNotFoundException no such element
	 * @throws InvalidArgumentException the element is not a DataField
	 */
	public Object getDataValue(String name) throws ObjectNotFoundException, InvalidArgumentException {
		return getField(name).getValue();
	}

	/**
	 * Sets the value of the field at a (dotted) name; the field must exist.
	 */
	public void setDataValue(String name, Object value) throws ObjectNotFoundException, InvalidArgumentException {
		getField(name).setValue(value);
	}

	private DataField getField(String name) throws ObjectNotFoundException, InvalidArgumentException {
		DataElement element = getDataElement(name);
		if (element == null)
			throw new ObjectNotFoundException("Data [" + name + "] not found in kColl [" + getName() + "]");
		if (!(element instanceof DataField))
			throw new InvalidArgumentException("Data [" + name + "] is not a field");
		return (DataField) element;
	}

	/**
	 * Adds an element under its own name at the end.
	 * @throws DuplicatedDataNameException the name is already used
	 */
	public void addDataElement(DataElement element) throws DuplicatedDataNameException {
		if (elements.containsKey(element.getName()))
			throw new DuplicatedDataNameException("Data [" + element.getName() + "] already exists in kColl [" + getName() + "]");
		elements.put(element.getName(), element);
	}

	/**
	 * Adds a new DataField with the given name and value.
	 */
	public void addDataField(String name, Object value) throws DuplicatedDataNameException {
		DataField field = new DataField(name);
		field.setValue(value);
		addDataElement(field);
	}

	/**
	 * Removes a direct element.
	 * @throws ObjectNotFoundException no such element
	 */
	public void removeDataElement(String name) throws ObjectNotFoundException {
		if (elements.remove(name) == null)
			throw new ObjectNotFoundException("Data [" + name + "] not found in kColl [" + getName() + "]");
	}

	/**
	 * Names of the direct elements, in definition order.
	 */
	public Set keySet() {
		return elements.keySet();
	}

	public int size() {
		return elements.size();
	}

	/**
	 * Deep copy: every element is cloned.
	 */
	public Object clone() {
		KeyedCollection kColl = new KeyedCollection(getName());
		for (Iterator it = elements.values().iterator(); it.hasNext();) {
			DataElement element = (DataElement) it.next();
			kColl.elements.put(element.getName(), element.clone());
		}
		return kColl;
	}

	/**
	 * Renders {@code <kColl id="..">}, the elements one tab deeper, then {@code </kColl>}.
	 */
	public String toString(int tabCount) {
		StringBuffer buf = indent(new StringBuffer(), tabCount);
		buf.append("<kColl id=\"").append(getName()).append("\">\n");
		for (Iterator it = elements.values().iterator(); it.hasNext();)
			buf.append(((DataElement) it.next()).toString(tabCount + 1)).append("\n");
		indent(buf, tabCount).append("</kColl>");
		return buf.toString();
	}
}
