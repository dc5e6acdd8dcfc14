/*
 * Builds data-type objects from elements whose tag names are keys of a map of GENEDataTypeDef
 * definitions. Each definition supplies the implementation class and is then attached to the built
 * object. setDataTypeMap must be called before parsing, because both methods read the map.
 */
package com.aldarex.gene.component.xml;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.datatype.GENEDataType;
import com.aldarex.gene.datatype.GENEDataTypeDef;
import com.aldarex.gene.log.GENELog;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DataTypeDefParser extends GeneralComponentParser {
  private Map dataTypeMap;
  
  public DataTypeDefParser() {}

  public String getClassName(Document parent, Node node)
  {
    String tag = node.getNodeName();
    GENEDataTypeDef dtd = (GENEDataTypeDef)dataTypeMap.get(tag);
    if (dtd != null) {
      return dtd.getImplClass();
    }
    GENELog.log(GENEConstance.GENE_CORE,GENELog.ERROR,0,"Unknow Element named ["+tag+"] in parsing dataType define!",null);
    return null;
  }
  
  public Object parseTheElement(Document parent, Node elementNode)
     throws Exception
  {
    Object bean = super.parseTheElement(parent,elementNode);
    if (bean instanceof GENEDataType) {
      GENEDataType gdt = (GENEDataType)bean;
      String tag = elementNode.getNodeName();
      // This repeats the tag lookup from getClassName so that a GENEDataType bean keeps a
      // reference to its own definition.
      GENEDataTypeDef dtd = (GENEDataTypeDef)dataTypeMap.get(tag);
      gdt.setDataTypeDef(dtd);
    }
    return bean;
  }
  
  public void setDataTypeMap(Map dataTypeMap)
  {
    this.dataTypeMap = dataTypeMap;
  }
}
