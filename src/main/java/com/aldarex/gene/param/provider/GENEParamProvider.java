package com.aldarex.gene.param.provider;

import java.util.HashMap;
import java.util.Map;

/**
 * ParamProvider that use cache mechanism
 * 
 * 
 */
public class GENEParamProvider implements ParamProvider {
  
  /**
   * Keys are parameter ids; an unknown id reads as null.
   */
  protected Map paramCache = new HashMap();

  /**
   * @param params The parameters to be cached
   */
  public void setParams(Map params) {
    // Stores the given map itself, so later puts go into the caller's map.
    paramCache = params;
  }

  public Object getValue(String param) {
   return paramCache.get(param);
  }
  
  /* (non-Javadoc)
   * @see com.aldarex.gene.param.provider.ParamProvider#updateValue(java.lang.String, java.lang.Object)
   */
  public void updateValue(String param, Object value) {
	  //by default, do nothing
  }
}
