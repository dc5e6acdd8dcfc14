/*
 * A step whose routing comes from an attribute map rather than from transitions: execute always
 * returns "0", and getDestAction looks up an "on<result>Do" key, falling back to "onOtherDo".
 */
package com.aldarex.gene.flow;

import com.aldarex.gene.core.Context;

import java.util.Map;

public class CTPAction extends GENEAction {
  private Map attrs;

  public CTPAction() {
  }

  public void setAttributes(Map attrs) {
    this.attrs = attrs;
  }

  public String execute(Context context) {
    return "0";
  }

  public String getDestAction(Context context, String retValue) {
    if (attrs == null)
      return null;
    // With the fixed result "0" the key is "on0Do"; if both it and "onOtherDo" are missing the
    // result is null, which ExtendedAction treats as advancing to the next step.
    String key = "on" + retValue + "Do";
    String dest = (String) attrs.get(key);
    if (dest == null) {
      key = "onOtherDo";
      dest = (String) attrs.get(key);
    }
    return dest;
  }

  /**
   * Routing comes from the attributes, so a step without transitions still routes on.
   */
  public boolean isLastAction() {
    return false;
  }

  public String getParamater(String key) {
    if (attrs == null)
      return null;
    return (String) attrs.get(key);
  }

  public String toString() {
    if (attrs == null)
      return "<CTPAction id=\"" + this.getName() + "\"/>";
    StringBuffer strBuf = new StringBuffer("<CTPAction id=\"" + this.getName() +
                                           "\" ");
    // Each attribute is written as key="value", in the order of the map's key set.
    Object[] keys = attrs.keySet().toArray();
    for (int i = 0; i < keys.length; i++) {
      String key = (String) keys[i];
      String value = (String) attrs.get(key);
      strBuf.append(key);
      strBuf.append("=\"");
      strBuf.append(value);
      strBuf.append("\" ");
    }
    strBuf.append("/>");
    return strBuf.toString();
  }

}
