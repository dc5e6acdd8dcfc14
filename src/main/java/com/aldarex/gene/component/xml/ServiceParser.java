/*
 * Builds service objects from XML elements on top of GeneralComponentParser. A service's class
 * name comes from the superclass first, then from the factory setting "tags.services.<element
 * name>", and an exception is thrown when neither gives one. refService elements fetch an existing
 * service by refId instead of building one. Each non-null result is exported as an MBean under its
 * id or name attribute. The factory casts require componentFactory to be a
 * GENEFlowComponentFactory.
 */
package com.aldarex.gene.component.xml;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ServiceParser extends GeneralComponentParser{

	public String getClassName(Document doc, Node node) throws Exception{
		String retvalue = super.getClassName(doc, node);
		if(retvalue!= null) return retvalue;
		String svcName = node.getNodeName();
		// Example: a <dbService> element that gets no class from the superclass is looked up under
		// "tags.services.dbService".
		retvalue = ((GENEFlowComponentFactory)componentFactory).getSettingValue("tags.services."+svcName);
		if(retvalue != null) return retvalue;
		//we can't find the class name! There must be a problem
		throw new GENEException("Service named ["+svcName+"]'s class attribute not set and can't find in settingfile!");
	}
	
	protected Node getParentElement(Document doc, Node node){
		String id = getNodeAttributeValue("parent", node);
		// No parent attribute means no parent element; otherwise the factory finds the service
		// element with that id in the same document.
		if(id == null) return null;	
		return ((GENEFlowComponentFactory)componentFactory).findServiceElementNode(doc, id);
	}	

	/* (non-Javadoc)
	 * @see com.aldarex.gene.component.xml.GeneralComponentParser#parseTheElement(org.w3c.dom.Document, org.w3c.dom.Node)
	 */
	public Object parseTheElement(Document doc, Node node) throws Exception {
		Object obj = null;
		String name = node.getNodeName();
		if(GENEConstance.TAG_REF_SVC.equals(name)){
			//a service reference
			String refId = this.getNodeAttributeValue("refId", node);
			if(refId == null)
				throw new GENEException("Node "+GENEConstance.TAG_REF_SVC+"'s refId attribute not set!");
			obj = ((GENEFlowComponentFactory)componentFactory).getService(doc, refId);
		}else{
			obj = super.parseTheElement(doc, node);
		}
		// The id attribute wins over name; an element with neither is still returned but not
		// exported.
		if(obj == null) return null;	
		String id = componentFactory.getNodeAttributeValue("id", node);
		if(id == null)
			id = componentFactory.getNodeAttributeValue("name", node);
		if(id != null)	componentFactory.exportMBean(obj, id);
		return obj;
	}
}
