/*
 * Builds format elements from format-definition XML. Class names come from class or implClass
 * attributes or the class map first, and from the setting "tags.formats.<tag>" second. "refFormat"
 * elements are resolved by refId through the flow component factory instead of being built, so one
 * definition can point at another.
 */
package com.aldarex.gene.component.xml;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FormatParser extends GeneralComponentParser {

  public FormatParser() {
    super();
  }

  public String getClassName(Document parent, Node node) throws Exception  {
  String tag = node.getNodeName();
  String clsName = super.getClassName(parent,node);
  if(clsName != null)
  return clsName;
  clsName=((GENEFlowComponentFactory)componentFactory).getSettingValue("tags.formats."+tag);
  if(clsName != null)
  return clsName;
  GENELog.log(GENEConstance.GENE_CORE,GENELog.ERROR,0,"Unknow Element named ["+tag+"] in parsing Format!",null);
  return null;
  }
  
  public Object parseTheElement(Document parent, Node elementNode) throws Exception
  {
    String tag = elementNode.getNodeName();
    if ("refFormat".equals(tag)) {
      String id = componentFactory.getNodeAttributeValue("refId",elementNode);
      // Children and other attributes of a refFormat element are never read.
      return ((GENEFlowComponentFactory)componentFactory).getFormatElement(parent,id);
    } else {
    return super.parseTheElement(parent, elementNode);
    }
  }
}
