package com.aldarex.gene.component.xml;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.log.GENELog;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Builds contexts: context, kColl, iColl and field elements, with refService and refKColl
 * elements resolved through the flow component factory.
 */
public class ContextParser extends GeneralComponentParser {

	public ContextParser() {
		super();
	}

	/**
	 * The class or implClass attribute or the class map first, then the built-in tag mapping.
	 * Otherwise the error is logged and null returned.
	 */
	public String getClassName(Document doc, Node node) throws Exception {
		String clsName = super.getClassName(doc, node);
		if (clsName != null)
			return clsName;
		String tag = node.getNodeName();
		if ("context".equals(tag))
			return "com.aldarex.gene.core.Context";
		if (GENEConstance.TAG_KCOLL.equals(tag))
			return "com.aldarex.gene.data.KeyedCollection";
		if (GENEConstance.TAG_ICOLL.equals(tag))
			return "com.aldarex.gene.data.IndexedCollection";
		if (GENEConstance.TAG_FIELD.equals(tag))
			return "com.aldarex.gene.data.DataField";
		GENELog.log(GENEConstance.GENE_CORE, GENELog.ERROR, 0, "Unknow Element named [" + tag + "] in parsing Context!", null);
		return null;
	}

	/**
	 * refService gives the factory's service and refKColl its data element, both named by refId,
	 * which is required. Other elements are built by the general parser.
	 */
	public Object parseTheElement(Document doc, Node node) throws Exception {
		String tag = node.getNodeName();
		if (!GENEConstance.TAG_REF_SVC.equals(tag) && !GENEConstance.TAG_REF_DATA.equals(tag))
			return super.parseTheElement(doc, node);
		String refId = getNodeAttributeValue("refId", node);
		if (refId == null)
			throw new GENEException("Node " + tag + "'s refId attribute not set!");
		GENEFlowComponentFactory factory = (GENEFlowComponentFactory) componentFactory;
		if (GENEConstance.TAG_REF_SVC.equals(tag))
			return factory.getService(doc, refId);
		return factory.getDataElement(doc, refId);
	}

	/**
	 * A context takes a kColl child as its data, replacing the empty one it starts with. Other
	 * children attach as in the base parser.
	 */
	public void addComponentToBean(Object bean, Object addBean, String beanTagName, String nameAttr) {
		if (bean instanceof Context && addBean instanceof KeyedCollection)
			((Context) bean).setDataElement((KeyedCollection) addBean);
		else
			super.addComponentToBean(bean, addBean, beanTagName, nameAttr);
	}
}
