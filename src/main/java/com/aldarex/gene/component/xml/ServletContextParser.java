/*
 * Chooses implementation classes for web MVC elements and builds them, extending
 * GeneralComponentParser. getClassName keeps any class the superclass resolves. Otherwise it maps
 * the element name, and for action elements also its type attribute, to a fixed class name.
 * parseTheElement turns refBean elements into a lookup of an existing or document-defined
 * component and hands every other element to the superclass. Each non-null result is exported as
 * an MBean under the element's id, or under its name when id is absent.
 */
package com.aldarex.gene.component.xml;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.component.factory.ServletContextFactory;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ServletContextParser extends GeneralComponentParser{

	public ServletContextParser(){
		
	}
	
	public ServletContextParser(ComponentFactory factory){
		super(factory);
	}
	
	public String getClassName(Document doc, Node node) throws Exception{
		String retvalue = super.getClassName(doc, node);
		if(retvalue!= null) return retvalue;
		String name = node.getNodeName();
		// Type matching is exact and case-sensitive: type="wizzard" gives
		// GENEWizzardRequestController, while a missing type, "Session" or any unlisted value
		// falls through to GENERequestController.
		if(GENEConstance.TAG_SERVLET_ACTION.equals(name)){
			//check the type
			String type = this.getNodeAttributeValue("type", node);
			if("session".equals(type)){
				return "com.aldarex.gene.web.servlet.mvc.GENESessionRequestController";
			}else if("wizzard".equals(type)){
				return "com.aldarex.gene.web.servlet.mvc.GENEWizzardRequestController";
			}else if("tabbed".equals(type)){
				return "com.aldarex.gene.web.servlet.mvc.GENETabRequestController";
			}else if("multiAccess".equals(type)){
				return "com.aldarex.gene.web.servlet.mvc.GENEMultiRequestController";
			}else if("endSession".equals(type)){
				return "com.aldarex.gene.web.servlet.mvc.GENEEndSessionRequestController";
			}else{
				return "com.aldarex.gene.web.servlet.mvc.GENERequestController";
			}
		}else if(GENEConstance.TAG_SERVLET_JSP_VIEW.equals(name)){
			return "com.aldarex.gene.web.servlet.view.JSPView";
		}else if(GENEConstance.TAG_WIZZARD_JSP_VIEW.equals(name)){
			return "com.aldarex.gene.web.servlet.view.JSPWizzardView";
		}else if(GENEConstance.TAG_SERVLET_MODEL_UPDATOR.equals(name)){
			return "com.aldarex.gene.web.servlet.mvc.GENEModelUpdater";
		}else if(GENEConstance.TAG_SERVLET_REFFLOW.equals(name)){
			return "com.aldarex.gene.web.servlet.mvc.GENEFlowInvoker";
		}else if(GENEConstance.TAG_TRANSITION.equals(name)){
			return "com.aldarex.gene.flow.Transition";
		}else if(GENEConstance.TAG_KCOLL.equals(name)){
			return "com.aldarex.gene.data.KeyedCollection";
		}else if(GENEConstance.TAG_FIELD.equals(name)){
			return "com.aldarex.gene.web.servlet.mvc.ViewField";
		}else if(GENEConstance.TAG_ICOLL.equals(name)){
			return "com.aldarex.gene.data.IndexedCollection";
		}else if("WebService".equals(name)){
			return "com.aldarex.gene.access.webservice.WebServiceInfo";
		}else if("TCPIPService".equals(name)){
			return "com.aldarex.gene.access.tcpip.TCPIPServiceInfo";
		}else if("ExceptionHandler".equals(name)){
			return "com.aldarex.gene.web.servlet.mvc.ExceptionHandler";
		}else if("ExceptionView".equals(name)){
			return "com.aldarex.gene.web.servlet.view.ExceptionView";
		}
		// Element names not listed above get whatever the superclass returns for the same call.
		return super.getClassName(doc, node);
	}
	
	/* (non-Javadoc)
	 * @see com.aldarex.gene.component.xml.GeneralComponentParser#parseTheElement(org.w3c.dom.Document, org.w3c.dom.Node)
	 */
	public Object parseTheElement(Document doc, Node node) throws Exception {
		Object obj = null;
		String name = node.getNodeName();
		if(GENEConstance.TAG_REF_BEAN.equals(name)){
			//a beanService reference
			String refId = this.getNodeAttributeValue("id", node);
			if(refId == null)
				throw new GENEException("Node "+GENEConstance.TAG_REF_BEAN+"'s refId attribute not set!");
			// An already created component is reused. Only when the factory has none is it built
			// from the document, and that step requires componentFactory to be a
			// ServletContextFactory.
			obj = componentFactory.getComponent(refId);
			if(obj == null)
				obj = ((ServletContextFactory)componentFactory).getComponent(doc, refId);
		}else{
			obj = super.parseTheElement(doc, node);
		}
		
		if(obj == null) return null;	
		String id = componentFactory.getNodeAttributeValue("id", node);
		if(id == null)
			id = componentFactory.getNodeAttributeValue("name", node);
		if(id != null) componentFactory.exportMBean(obj, id);
		return obj;
	}
	

}
