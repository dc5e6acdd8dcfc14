package com.aldarex.gene.core;

import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.DuplicatedDataNameException;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.format.FormatElement;
import com.aldarex.gene.service.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A named scope: a data kColl, services, formats and attributes, chained to a parent context.
 * Data, service and format lookups try this context first and then walk up the parents; adding and
 * removing data acts on this context's own kColl.
 */
public class Context implements Cloneable {

	private String name;
	private String parentContextName;
	private Context parent;
	private List children = new ArrayList();
	private KeyedCollection data = new KeyedCollection();
	private Map services = new HashMap();
	private Map formats;
	private Map attributes = new HashMap();

	public String getName() {
		return name;
	}

	/**
	 * The XML id attribute is the context's name.
	 */
	public void setId(String id) {
		this.name = id;
	}

	/**
	 * Name of the context the factory chains this one to.
	 */
	public String getParentContextName() {
		return parentContextName;
	}

	public void setParentContextName(String parentContextName) {
		this.parentContextName = parentContextName;
	}

	/**
	 * This context's own data kColl (never null).
	 */
	public DataElement getDataElement() {
		return data;
	}

	/**
	 * Replaces the data; it must be a KeyedCollection.
	 */
	public void setDataElement(DataElement dataElement) {
		this.data = (KeyedCollection) dataElement;
	}

	/**
	 * Finds a (dotted) data name here, then in the parents.
	 * @throws ObjectNotFoundException found nowhere
	 */
	public DataElement getDataElement(String dataName) throws ObjectNotFoundException, InvalidArgumentException {
		for (Context ctx = this; ctx != null; ctx = ctx.parent) {
			DataElement element = ctx.data.getDataElement(dataName);
			if (element != null)
				return element;
		}
		throw new ObjectNotFoundException("Data [" + dataName + "] not found in context [" + name + "]");
	}

	/**
	 * Value of a field found as by getDataElement(String).
	 * @throws InvalidArgumentException the element is not a DataField
	 */
	public Object getDataValue(String dataName) throws ObjectNotFoundException, InvalidArgumentException {
		return getField(dataName).getValue();
	}

	/**
	 * Sets the value of a field found as by getDataElement(String).
	 */
	public void setDataValue(String dataName, Object value) throws ObjectNotFoundException, InvalidArgumentException {
		getField(dataName).setValue(value);
	}

	private DataField getField(String dataName) throws ObjectNotFoundException, InvalidArgumentException {
		DataElement element = getDataElement(dataName);
		if (!(element instanceof DataField))
			throw new InvalidArgumentException("Data [" + dataName + "] is not a field");
		return (DataField) element;
	}

	public void addDataElement(DataElement element) throws DuplicatedDataNameException {
		data.addDataElement(element);
	}

	public void addDataField(String dataName, Object value) throws DuplicatedDataNameException {
		data.addDataField(dataName, value);
	}

	public void removeDataElement(String dataName) throws ObjectNotFoundException {
		data.removeDataElement(dataName);
	}

	/**
	 * The service with this name here or in a parent; null when none.
	 */
	public Object getService(String serviceName) {
		for (Context ctx = this; ctx != null; ctx = ctx.parent) {
			Object service = ctx.services.get(serviceName);
			if (service != null)
				return service;
		}
		return null;
	}

	/**
	 * Adds a service under its alias (as GENEFlow.addService does).
	 */
	public void addService(Service service) {
		services.put(service.getAlias(), service);
	}

	/**
	 * The format with this name here or in a parent; null when none.
	 */
	public FormatElement getFormat(String formatName) {
		for (Context ctx = this; ctx != null; ctx = ctx.parent) {
			Object format = ctx.formats == null ? null : ctx.formats.get(formatName);
			if (format != null)
				return (FormatElement) format;
		}
		return null;
	}

	/**
	 * Formats by name (a flow's refFormat map); may be null.
	 */
	public void setFormats(Map formats) {
		this.formats = formats;
	}

	/**
	 * Attributes are local to this context.
	 */
	public Object getAttribute(String attrName) {
		return attributes.get(attrName);
	}

	public void setAttribute(String attrName, Object value) {
		attributes.put(attrName, value);
	}

	public Context getParent() {
		return parent;
	}

	/**
	 * Sets the parent and registers this context as one of its children.
	 */
	public void chainedTo(Context parent) {
		unChain();
		this.parent = parent;
		parent.children.add(this);
	}

	/**
	 * Leaves the parent, if any.
	 */
	public void unChain() {
		if (parent != null)
			parent.children.remove(this);
		parent = null;
	}

	/**
	 * The descendant context with this name (depth first); null when none.
	 */
	public Context getContextNamed(String contextName) {
		for (int i = 0; i < children.size(); i++) {
			Context child = (Context) children.get(i);
			Context found = contextName.equals(child.name) ? child : child.getContextNamed(contextName);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Number of descendant contexts.
	 */
	public int getContextCount() {
		int count = children.size();
		for (int i = 0; i < children.size(); i++)
			count += ((Context) children.get(i)).getContextCount();
		return count;
	}

	/**
	 * Ends this context: terminates the children, leaves the parent and drops data and attributes.
	 * A context defined without a parent (the root) also terminates its services; others share theirs.
	 */
	public void terminate() {
		Object[] kids = children.toArray();
		for (int i = 0; i < kids.length; i++)
			((Context) kids[i]).terminate();
		if (parentContextName == null) {
			for (Iterator it = services.values().iterator(); it.hasNext();) {
				Object service = it.next();
				if (service instanceof Service)
					((Service) service).terminate();
			}
		}
		unChain();
		data = new KeyedCollection();
		attributes.clear();
	}

	/**
	 * Same name, parent link, services and formats; a deep copy of the data; no children; a copy of
	 * the attributes. The clone is not registered as a child of the parent.
	 */
	public Object clone() {
		try {
			Context ctx = (Context) super.clone();
			ctx.data = (KeyedCollection) data.clone();
			ctx.children = new ArrayList();
			ctx.services = new HashMap(services);
			ctx.attributes = new HashMap(attributes);
			return ctx;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		return "<context id=\"" + name + "\">\n" + data.toString(1) + "\n</context>";
	}
}
