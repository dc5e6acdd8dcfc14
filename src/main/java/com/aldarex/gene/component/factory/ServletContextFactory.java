package com.aldarex.gene.component.factory;

import com.aldarex.gene.component.xml.ServletContextParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Component factory for servlet MVC definitions, parsed by a ServletContextParser.
 */
public class ServletContextFactory extends ComponentFactory {

	public ServletContextFactory() {
		setComponentParser(new ServletContextParser(this));
	}

	/**
	 * The component with the given id, defined in doc or else in the factory's own file; built on
	 * first use, then reused. Null when neither defines it.
	 */
	public Object getComponent(Document doc, String id) throws Exception {
		Node node = findElementNode(doc, id);
		return node == null ? getComponent(id) : getComponent(id, doc, node);
	}
}
