/*
 * Turns one XML element into a Java object by reflection and recurses into its child elements. The
 * class comes from a class or implClass attribute, then from the factory's class map, and
 * subclasses extend getClassName with tag tables. An element with a parent attribute first
 * receives the parent element's attributes and children, then its own. After the children are
 * attached, an initialize-style method is invoked if the bean has one.
 */
package com.aldarex.gene.component.xml;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import java.lang.reflect.Method;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeneralComponentParser extends ComponentParser {
  static final String INIT_METHOD_NAME = "initialize";

  public GeneralComponentParser() { }

  public GeneralComponentParser(ComponentFactory cf) {
    super(cf);
  }

  public Object parseTheElement(Document parent, Node elementNode) throws Exception
  {
    // A bean reference returns an existing component by id instead of building a new one.
    if (GENEConstance.TAG_REF_BEAN.equals(elementNode.getNodeName()))
    {
    String id = getNodeAttributeValue("id",elementNode);
    return componentFactory.getComponent(id);
    }
    Node parentNode = getParentElement(parent, elementNode);


    String className = null;
    className= getClassName(parent, elementNode);
    // When the element itself names no class, the parent element's class is used, so a child
    // definition can inherit the implementation.
    if((parentNode != null) && (className == null))
    className= getClassName(parent, parentNode);
    if (className == null)
    {
    // An element with no class that holds only text and CDATA yields its trimmed text; for
    // example, <name> abc </name> gives "abc". Any element child cancels this, and the method then
    // logs an error and returns null.
    if(elementNode.hasChildNodes()) {
    NodeList list=elementNode.getChildNodes();
    StringBuffer sb=new StringBuffer();
    for(int i=0;i<list.getLength();i++)
    {
    Node aNode=list.item(i);
    if((aNode.getNodeType() == Node.CDATA_SECTION_NODE) || (aNode.getNodeType() == Node.TEXT_NODE)) {
    sb.append(aNode.getNodeValue());
    } else {
    sb=null;
    break;
    }
    }
    if(sb != null) {
    return sb.toString().trim();
    }
    }
    GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.ERROR,0,"Class attribute not set for NodeElement " + elementNode.getNodeName(),null);
    return null;
    }
    Object bean = null;
    try {
    // Failures to instantiate, including errors such as a missing class, are logged and turned
    // into null, which the loops below skip.
    bean = Class.forName(className).newInstance();
    }catch(Exception e) {
    GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.ERROR,0,"Exception while instance node [" + elementNode.getNodeName() + "] className=" + className,e);
    return null;
    } catch (Throwable te) {
    GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.ERROR,0,"Exception while instance node [" + elementNode.getNodeName() + "] className=" + className,te);
    return null;
    }
    if (parentNode != null)
    {
    setBeanAttributes(bean, parentNode);
    NodeList nodeList = parentNode.getChildNodes();
    for (int j = 0; j < nodeList.getLength(); j++)
    {
    Node aNode = nodeList.item(j);
    // classMap children are skipped even before the element-node check, so class-map entries never
    // become sub-beans.
    if ("classMap".equals(aNode.getNodeName()))
    continue;
    if (aNode.getNodeType() != Node.ELEMENT_NODE)
    {
    continue;
    }
    Object subBean = parseTheElement(parent,  aNode);
    String refName = getNodeAttributeValue("name",aNode);
    if(subBean == null)
    continue;
    addComponentToBean(bean, subBean, aNode.getNodeName(), refName);
    }
    }
    
    setBeanAttributes(bean, elementNode);
    NodeList nodeList = elementNode.getChildNodes();
    for (int j = 0; j < nodeList.getLength(); j++)
    {
    Node aNode = nodeList.item(j);
    if ("classMap".equals(aNode.getNodeName()))
    continue;
    if (aNode.getNodeType() != Node.ELEMENT_NODE)
    {
    continue;
    }
    String refName = getNodeAttributeValue("name",aNode);
    Object subBean = parseTheElement(parent,  aNode);
    if(subBean == null )
    continue;
    addComponentToBean(bean, subBean, aNode.getNodeName(), refName);
    }
    doInitializeTheBean(bean, elementNode);
    return bean;
  }


  protected Node getParentElement(Document parent, Node elementNode)
  {
    String parentid = getNodeAttributeValue( "parent", elementNode);
    if( parentid == null ) return null;
    Node parentNode = componentFactory.findElementNode(parent,parentid);
    return parentNode;
  }

  protected void doInitializeTheBean(Object bean, Node node)
    throws Exception
  {
    String initMethodName = null;
    try
    {
      // Any failure while reading the attribute, such as a missing attribute or a node without
      // attributes, leaves the name null so that "initialize" is used.
      initMethodName = node.getAttributes().getNamedItem(GENEConstance.INIT_METHOD).getNodeValue();
    }
    catch (Exception e) {}
    if (initMethodName == null) {
      initMethodName = INIT_METHOD_NAME;
    }
    try
    {
      // A method taking one String is tried first and receives the factory name. If it is absent,
      // a no-argument method is tried, and if neither exists, initialization is skipped without
      // error. Exceptions thrown by the method itself still propagate.
      Class[] params = { String.class };
      Method method = bean.getClass().getMethod(initMethodName, params);
      method.invoke(bean, new Object[] { this.componentFactory.getName() });
    }
    catch (NoSuchMethodException ex)
    {
      try
      {
        Method method = bean.getClass().getMethod(initMethodName, null);
        method.invoke(bean, null);
      }
      catch (NoSuchMethodException ex1) { }
    }
  }
  
  protected boolean isInnerAttribute(String att)
  {
    if (att.equals(GENEConstance.ATTR_CLASS)) return true;
    if (att.equals(GENEConstance.ATTR_IMPL_CLASS)) return true;
    if (att.equals(GENEConstance.INIT_METHOD)) return true;
    return false;
  }


  public String getClassName(Document parent, Node elementNode) throws Exception  {
    String className= componentFactory.getNodeAttributeValue(GENEConstance.ATTR_CLASS,elementNode);
    if(className == null)
    className= componentFactory.getNodeAttributeValue(GENEConstance.ATTR_IMPL_CLASS,elementNode);
    if(className != null)
    return className;
    // Without a document there is no class map to consult, so null is returned.
    if(parent == null) return null;
    return componentFactory.getMapedClassName(parent,elementNode);
  }

}
