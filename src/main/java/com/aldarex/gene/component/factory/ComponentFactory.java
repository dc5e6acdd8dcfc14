package com.aldarex.gene.component.factory;

import com.aldarex.gene.component.xml.ComponentParser;
import com.aldarex.gene.component.xml.XMLDocumentLoader;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.jmx.support.GENEMBeanExportor;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.param.provider.GENEParamProvider;
import com.aldarex.gene.param.provider.ParamProvider;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Component factory: builds beans from the elements of an XML file on demand, through its
 * component parser, and keeps them by id. Factories register themselves under their name, so
 * beans given that name can find their factory again.
 */
public class ComponentFactory {

	/** Id of the GENEMBeanExportor element in the MBean definition file. */
	public static final String MBEAN_EXPORTOR = "mbeanExportor";

	/** Registered factories by name. */
	private static Map factories = new HashMap();

	/** Exporter handed every named component; null exports nothing. */
	protected GENEMBeanExportor mbeanExportor;

	private String name;
	private String fileName;
	private Document document;
	private ComponentParser componentParser;
	/** Components built so far, by id. */
	private Map components = new HashMap();
	protected ParamProvider paramProvider;

	public ComponentFactory() {
	}

	/** Registers (or replaces) the factory under name. */
	public static synchronized void addComponentFactory(String name, ComponentFactory factory) {
		factories.put(name, factory);
	}

	public static synchronized void removeComponentFactory(String name) {
		factories.remove(name);
	}

	/** The factory registered under name, or null. */
	public static synchronized ComponentFactory getComponentFactory(String name) {
		return (ComponentFactory) factories.get(name);
	}

	/**
	 * Registers the factory under name and loads its file. Components are built later, by
	 * getComponent or getRootComponent.
	 * @return this factory, or null when the file cannot be loaded.
	 */
	public ComponentFactory initializeComponentFactory(String name, String fileName) {
		setName(name);
		setFileName(fileName);
		addComponentFactory(name, this);
		initializeParamProvider();
		try {
			document = loadXMLDocument(fileName);
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_COMP_FACTORY, GENELog.ERROR, 0, "ComponentFactory [" + name + "]failed to initialize from [" + fileName + "]!", e);
			return null;
		}
		return this;
	}

	/** Sets the parser and gives it this factory. */
	public void setComponentParser(ComponentParser parser) {
		componentParser = parser;
		parser.setComponentFactory(this);
	}

	/**
	 * The component with the given id: built from the element with that id on first use, then
	 * reused. Null when the file defines no such element.
	 */
	public Object getComponent(String id) throws Exception {
		return getComponent(id, document, findElementNode(document, id));
	}

	/**
	 * The component cached under id; otherwise node of doc is parsed and cached under id. Null
	 * when neither exists.
	 */
	protected synchronized Object getComponent(String id, Document doc, Node node) throws Exception {
		Object component = components.get(id);
		if (component == null && node != null) {
			component = componentParser.parseTheElement(doc, node);
			if (component != null)
				components.put(id, component);
		}
		return component;
	}

	/** Builds the component described by the root element of the file. */
	public Object getRootComponent() throws Exception {
		return componentParser.parseTheElement(document, document.getDocumentElement());
	}

	/** The first element, at any depth, whose id attribute is id; null when doc is null. */
	public Node findElementNode(Document doc, String id) {
		return findElementNode(doc, "*", id);
	}

	/** The first element named tagName whose id attribute is id; null when doc is null. */
	public Node findElementNode(Document doc, String tagName, String id) {
		if (doc == null)
			return null;
		NodeList list = doc.getElementsByTagName(tagName);
		for (int i = 0; i < list.getLength(); i++) {
			String value = getNodeAttributeValue("id", list.item(i));
			if (value != null && value.equals(id))
				return list.item(i);
		}
		return null;
	}

	/** The value of the node's attribute, or null when there is none. */
	public String getNodeAttributeValue(String attrName, Node node) {
		if (node == null || node.getAttributes() == null)
			return null;
		Node attr = node.getAttributes().getNamedItem(attrName);
		return attr == null ? null : attr.getNodeValue();
	}

	/**
	 * The class mapped to the node's tag by an element <code>&lt;classMap tag="T" class="C"/&gt;</code>
	 * of doc, or null.
	 */
	public String getMapedClassName(Document doc, Node node) {
		NodeList maps = doc.getElementsByTagName("classMap");
		for (int i = 0; i < maps.getLength(); i++) {
			if (node.getNodeName().equals(getNodeAttributeValue("tag", maps.item(i))))
				return getNodeAttributeValue(GENEConstance.ATTR_CLASS, maps.item(i));
		}
		return null;
	}

	public Document loadXMLDocument(String fileName) throws Exception {
		return new XMLDocumentLoader().loadXMLDocument(fileName);
	}

	/** Exports obj as an MBean under id through the factory's exporter, if it has one. */
	public void exportMBean(Object obj, String id) {
		if (mbeanExportor == null)
			return;
		try {
			mbeanExportor.exportMBean(getName(), obj, id);
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_COMP_FACTORY, GENELog.ERROR, 0, "Failed to export MBean [" + id + "] of factory [" + getName() + "]!", e);
		}
	}

	/** Gives the factory its default parameter provider unless it has one. */
	protected void initializeParamProvider() {
		if (paramProvider == null)
			paramProvider = new GENEParamProvider();
	}

	public ParamProvider getParamProvider() {
		return paramProvider;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
