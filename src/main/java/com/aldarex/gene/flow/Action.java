/*
 * Contract for one flow step: execute returns a result string, and the getDestAction overloads map
 * that result, or a thrown exception, to the name of the next step to run.
 */
package com.aldarex.gene.flow;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.transaction.GENETransactionDef;

public interface Action {
  public String execute(Context context) throws GENEException;
  public GENETransactionDef getTransactionDef();

  /**
   * Get the dest action based on the return value
   */
  public String getDestAction(Context context, String retValue);

  public String getDestAction(Context context, Exception ex);

  public String getName();
  public String getFullName();
  public String getLabel();
  public void setFlow(Flow flow);
  public boolean isLastAction();
}
