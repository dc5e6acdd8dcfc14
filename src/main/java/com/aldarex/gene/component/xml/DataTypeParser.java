/*
 * Turns a dataType definition element and its validateJS, convertorJS and inputJS children into
 * GENEDataTypeDef and JavaScriptDef objects. parseTheElement builds each bean reflectively, copies
 * its attributes, recurses into child elements and attaches each result to its parent bean. It
 * runs the init method last.
 */
package com.aldarex.gene.component.xml;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataTypeParser extends GeneralComponentParser {
  
  public DataTypeParser() {}

  public String getClassName(Document parent, Node node)
  {
    String tag = node.getNodeName();
    if("dataType".equals(tag))
    return "com.aldarex.gene.datatype.GENEDataTypeDef";
    if("validateJS".equals(tag))
    return "com.aldarex.gene.datatype.JavaScriptDef";
    if("convertorJS".equals(tag))
    return "com.aldarex.gene.datatype.JavaScriptDef";
    if("inputJS".equals(tag))
    return "com.aldarex.gene.datatype.JavaScriptDef";
    GENELog.log(GENEConstance.GENE_CORE,GENELog.ERROR,0,"Unknow Element named ["+tag+"] in parsing dataType!",null);
    return null;
  }
  
  public Object parseTheElement(Document parent, Node node)
  throws Exception
  {
    String className = getClassName(parent, node);
  if (className == null)
  {
  GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.ERROR,0,"Class attribute not set for NodeElement " + node.getNodeName(),null);
  return null;
  }
  // A public no-argument constructor is required, and the class name comes only from the fixed tag
  // table above, never from a class attribute.
  Object bean = Class.forName(className).newInstance();
  setBeanAttributes(bean, node);
  NodeList nodeList = node.getChildNodes();
  for (int j = 0; j < nodeList.getLength(); j++)
  {
  Node aNode = nodeList.item(j);
  // Only element nodes are read, so text, whitespace and comment nodes between children are
  // skipped.
  if (aNode.getNodeType() != Node.ELEMENT_NODE)
  {
  continue;
  }
  // The script text is taken only from the first child node of a "script" element, so text split
  // across several nodes (for example, text followed by CDATA) keeps just the first piece.
  if("script".equals(aNode.getNodeName()))
  {
    if ((aNode.getChildNodes() != null) && (aNode.getChildNodes().getLength() > 0))
    {
    Node childNode = aNode.getChildNodes().item(0);
    String nodeAttrValue = childNode.getNodeValue();
    if (nodeAttrValue != null)
    {
    setBeanProperty(bean,"script",nodeAttrValue,false);
    }
  }
    } else {
              // Child elements named "attributes" and "document" are skipped and add nothing to
              // the bean.
              if ("attributes".equals(aNode.getNodeName())) 
              {
              } else {
                if ("document".equals(aNode.getNodeName())) 
                {
                } else {
                  String refName = getNodeAttributeValue("name", aNode);
                  Object subBean = parseTheElement(parent, aNode);
                  if (subBean == null)
                  {
                  } else {
                    addComponentToBean(bean, subBean, aNode.getNodeName(), refName); 
                  }
                }
              } 
    }
  }         
  doInitializeTheBean(bean, node);
  return bean;
}
  
  /**
   * Here only the init-method attribute counts as inner, while the general parser also treats
   * class and implClass as inner.
   */
  protected boolean isInnerAttribute(String att)
  {
    if (att.equals(GENEConstance.INIT_METHOD))
    return true;
    return false;
  }

}
