/*
 * Parses data-definition XML elements into data objects, mapping each tag name to a class through
 * the factory setting "tags.data.<tag>" first and a fixed table second. "refData" elements are not
 * built here; they are resolved by refId through the flow component factory, while all other tags
 * go through the general parser, which calls getClassName below.
 */
package com.aldarex.gene.component.xml;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DataParser extends GeneralComponentParser {
  public DataParser() {
    super();
  }

  public String getClassName(Document parent, Node node)
  {
    String tag = node.getNodeName();
    String clsName = null;
    if(this.componentFactory != null && 
        this.componentFactory instanceof GENEFlowComponentFactory) 
    {
      // A configured setting takes precedence over the built-in table, so any tag in that table
      // can be bound to another class by configuration.
      clsName = ((GENEFlowComponentFactory)componentFactory).getSettingValue("tags.data." + tag);
    }
    if(clsName != null){
      return clsName;
    }
    
    if (GENEConstance.TAG_KCOLL.equals(tag))
      return "com.aldarex.gene.data.KeyedCollection";
    if (GENEConstance.TAG_FIELD.equals(tag))
      return "com.aldarex.gene.data.DataField";
    if (GENEConstance.TAG_ICOLL.equals(tag))
      return "com.aldarex.gene.data.IndexedCollection";
    if("operDef".equals(tag))
      return "com.aldarex.gene.data.DataField";
    // Returning null lets the general parser fall back to the element's parent node or its
    // text-only content.
    GENELog.log(GENEConstance.GENE_CORE,GENELog.ERROR,0,"Unknow Element named ["+tag+"] in parsing dataDefine!",null);
    return null;
  }
  
  public Object parseTheElement(Document parent, Node elementNode) throws Exception
  {
    String tag = elementNode.getNodeName();
    if("refData".equals(tag)) {
      String id = componentFactory.getNodeAttributeValue("refId",elementNode);
      return ((GENEFlowComponentFactory)componentFactory).getDataElement(parent,id);
    } else {
    return super.parseTheElement(parent, elementNode);
    }
  }
}
