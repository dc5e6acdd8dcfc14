/*
 * Maps portlet configuration tags to controller, view and data classes, after first honoring class
 * or implClass attributes and the class map. Servlet action elements choose their controller from
 * their type attribute, and the other known tags map to fixed classes.
 */
package com.aldarex.gene.component.xml;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.core.GENEConstance;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PortletContextParser extends GeneralComponentParser {
  public PortletContextParser() {}

  public PortletContextParser(ComponentFactory cf) {
    super(cf);
  }

  public String getClassName(Document parent, Node node) throws Exception  {
    String clsName = super.getClassName(parent,node);
    if(clsName != null)
      return clsName;

  String tag = node.getNodeName();
    if(GENEConstance.TAG_SERVLET_ACTION.equals(tag))
    {
      // For example, type="wizzard" selects GENEWizzardRequestController, while a missing or
      // unrecognized type selects the plain GENERequestController.
      String actType = getNodeAttributeValue("type",node);
      if( "session".equals( actType ))
        return "com.aldarex.gene.web.portlet.mvc.GENESessionRequestController" ;
      if( "wizzard".equals( actType ))
        return "com.aldarex.gene.web.portlet.mvc.GENEWizzardRequestController" ;
      if( "multiAccess".equals( actType ))
        return "com.aldarex.gene.web.portlet.mvc.GENEMultiRequestController";
      if( "endSession".equals( actType ))
        return "com.aldarex.gene.web.portlet.mvc.GENEEndSessionRequestController";
      return "com.aldarex.gene.web.portlet.mvc.GENERequestController";
    }
    if(GENEConstance.TAG_SERVLET_JSP_VIEW.equals(tag))
      return "com.aldarex.gene.web.portlet.view.JSPView";
    if(GENEConstance.TAG_WIZZARD_JSP_VIEW.equals(tag))
      return "com.aldarex.gene.web.portlet.view.JSPWizzardView";
      if(GENEConstance.TAG_SERVLET_MODEL_UPDATOR.equals(tag))
        return "com.aldarex.gene.web.portlet.mvc.GENEModelUpdater";
        // The refFlow tag maps to a flow invoker in the servlet package, not to a portlet class.
        if( GENEConstance.TAG_SERVLET_REFFLOW.equals( tag ))
          return "com.aldarex.gene.web.servlet.mvc.GENEFlowInvoker" ;
    if(GENEConstance.TAG_TRANSITION.equals(tag))
      return "com.aldarex.gene.flow.Transition";
    if(GENEConstance.TAG_KCOLL.equals(tag))
      return "com.aldarex.gene.data.KeyedCollection";
    // Fields map to ViewField here, not to the DataField used by the data parser.
    if(GENEConstance.TAG_FIELD.equals(tag))
      return "com.aldarex.gene.web.servlet.mvc.ViewField";
    if(GENEConstance.TAG_ICOLL.equals(tag))
      return "com.aldarex.gene.data.IndexedCollection";
    if("WebService".equals(tag)) 
      return "com.aldarex.gene.access.webservice.WebServiceInfo";
    if("TCPIPService".equals(tag)) 
      return "com.aldarex.gene.access.tcpip.TCPIPServiceInfo";
    // Unknown tags end by repeating the attribute and class-map lookup done at the start.
    return super.getClassName(parent,node);
  }
}
