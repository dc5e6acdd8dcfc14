/*
 * Returns, as the action's result code, the number of records in the named IndexedCollection, so a
 * flow can branch on the count. An empty list gives "0".
 */
package com.aldarex.gene.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.flow.GENEAction;

/**
 * 返回IndexedCollection的元素个数
 *
 *
 */
public class HaveElementsInICollAction extends GENEAction {

  String iCollName = null;

  /**
   * 返回IndexedCollection的元素个数
   * @return IndexedCollection的元素个数
   */
  public String execute(Context context) throws GENEException {
	  try{
		  IndexedCollection iColl = (IndexedCollection)context.getDataElement(iCollName);
		  // A count can never be negative, so "-1" unambiguously marks a failure.
		  return String.valueOf(iColl.size());
	  }catch(Exception e){
		  // A missing element, or one that is not an IndexedCollection, gives "-1".
		  return "-1";
	  }	  
  }

  public void setICollName(String name) {
    this.iCollName = name;
  }
}
