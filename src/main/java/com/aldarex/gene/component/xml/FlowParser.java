/*
 * Builds flow, operation and caller objects from flow-definition XML. Class names come from class
 * or implClass attributes or the class map, and otherwise from the setting
 * "tags.operations.<tag>". parseTheElement resolves service references through the factory, builds
 * beans recursively, attaches formats referenced by refId and runs the init method. Only after
 * that does it link any referenced common flow or business logic, reading ids that were set from
 * the element's attributes.
 */
package com.aldarex.gene.component.xml;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEBusinessLogic;
import com.aldarex.gene.flow.GENECommonFlowCaller;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.gene.flow.Operation;
import com.aldarex.gene.format.FormatElement;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.processor.GENEBusinessLogicCaller;
import com.aldarex.gene.util.GENEUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlowParser extends GeneralComponentParser {
  public FlowParser() {
    super();
  }

  public String getClassName(Document parent, Node node) throws Exception  {
    String tag = node.getNodeName();
    String clsName = super.getClassName(parent,node);
    if(clsName != null)
      return clsName;
    clsName=((GENEFlowComponentFactory)componentFactory).getSettingValue("tags.operations."+tag);
    if(clsName != null)
      return clsName;
    GENELog.log(GENEConstance.GENE_CORE,GENELog.ERROR,0,"Unknow Element named ["+tag+"] in parsing Flow!",null);
    return null;
  }
  public Object parseTheElement(Document parent, Node elementNode) throws Exception
  {
    String tag = elementNode.getNodeName();
    if (GENEConstance.TAG_REF_SVC.equals(tag))
    {
    String id = getNodeAttributeValue("refId",elementNode);
    if(id == null)
    throw new GENEException("Node "+GENEConstance.TAG_REF_SVC+"'s refId attribute not set!");
    return ((GENEFlowComponentFactory)componentFactory).getService(parent,id);
    }
    String className = getClassName(parent, elementNode);
    if (className == null)
    {
    GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.ERROR,0,"Class attribute not set for NodeElement " + elementNode.getNodeName(),null);
    return null;
    }
    // The bean is built directly on this path, so the parent-element inheritance handled by the
    // general parser does not apply to flow elements.
    Object bean = Class.forName(className).newInstance();
    setBeanAttributes(bean, elementNode);
    NodeList nodeList = elementNode.getChildNodes();
    for (int j = 0; j < nodeList.getLength(); j++)
    {
    Node aNode = nodeList.item(j);
    if (aNode.getNodeType() != Node.ELEMENT_NODE)
    {
    continue;
    }
    String tagName = aNode.getNodeName();
    String refName = getNodeAttributeValue("name",aNode);
    // Format references are looked up by refId through the factory and registered under the
    // child's name attribute. Because the bean is cast to GENEFlow here, these children belong
    // inside flow elements.
    if(GENEConstance.TAG_REF_FMT.equals(tagName))
    {
      Object subBean = ((GENEFlowComponentFactory)componentFactory).getFormatElement(parent,getNodeAttributeValue("refId",aNode));
      String fmtName = getNodeAttributeValue("name",aNode);
      ((GENEFlow)bean).addFormatElement(fmtName,(FormatElement)subBean);
    } else {
    Object subBean = parseTheElement(parent, aNode);
    // The general parser skips a null child, but here a child that cannot be built is logged and
    // then thrown, which stops the parse of the enclosing definition.
    if (subBean == null)
    {
    GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.ERROR,0,"The sub tag "+GENEUtils.getNodeName(aNode, aNode.getNodeName()) +" defined in NodeElement " +GENEUtils.getNodeName(elementNode, elementNode.getNodeName()) +" exist some error.",null);
    throw new GENEException("The sub tag "+GENEUtils.getNodeName(aNode, aNode.getNodeName()) +" defined in NodeElement " +GENEUtils.getNodeName(elementNode, elementNode.getNodeName()) +" exist some error.");
    }
    addComponentToBean(bean, subBean, tagName, refName);
    }
    }
    // Initialization runs before the flow linking below, so an init method cannot rely on the
    // common flow or business logic already being set.
    doInitializeTheBean(bean, elementNode);
    // Only the first matching type is linked. A caller's flow id is looked up even when it is
    // null, whereas GENEFlow and Operation beans are linked only when they name a referenced flow.
    if(bean instanceof GENECommonFlowCaller)
    {
    GENECommonFlowCaller caller =(GENECommonFlowCaller) bean;
    String id = caller.getFlowId();
    GENEFlow callingFlow= ((GENEFlowComponentFactory)componentFactory).getGENEFlow(id);
    caller.setCommonFlow(callingFlow);
    } else {
      if(bean instanceof GENEFlow) 
      {
      String commonFlowId = ((GENEFlow)bean).getRefFlowId() ;
      if( commonFlowId != null )
      {
        GENEFlow callingFlow= ((GENEFlowComponentFactory)componentFactory).getGENEFlow(commonFlowId);
         ((GENEFlow)bean).setCommonFlow(callingFlow) ;
      }
      } else {
        if(bean instanceof Operation) {
        String commonFlowId = ((Operation)bean).getRefFlowId() ;
              if( commonFlowId != null )
              {
                GENEFlow callingFlow= ((GENEFlowComponentFactory)componentFactory).getGENEFlow(commonFlowId);
                ((Operation)bean).setCommonFlow(callingFlow) ;
              }
        } else {
          if(bean instanceof GENEBusinessLogicCaller)
          {
            String id = ((GENEBusinessLogicCaller)bean).getBusinessLogicId();
            // Business logic is fetched through the same getGENEFlow lookup and then cast to
            // GENEBusinessLogic.
            GENEBusinessLogic entity= (GENEBusinessLogic)((GENEFlowComponentFactory)componentFactory).getGENEFlow(id);
            ((GENEBusinessLogicCaller)bean).setGENEBusinessLogic(entity);
          }
        }
      }
    }
    return bean;
}
  
  /**
   * Parent lookups here go through findActionElementNode instead of the general findElementNode.
   */
  protected Node getParentElement(Document parent, Node elementNode)
  {
    String parentid = getNodeAttributeValue( "parent", elementNode);
    if( parentid == null ) return null;
    Node parentNode=((GENEFlowComponentFactory)componentFactory).findActionElementNode(parent,parentid);
return parentNode;
}

}
