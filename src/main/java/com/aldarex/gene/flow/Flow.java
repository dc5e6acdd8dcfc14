/*
 * Contract for a runnable flow that executes from its start or from a given step id, resolves
 * services, actions, transaction definitions and formats by id for its steps, and offers close.
 */
package com.aldarex.gene.flow;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.format.FormatElement;
import com.aldarex.gene.service.Service;
import com.aldarex.gene.transaction.GENETransactionDef;

public interface Flow {
  public String execute(Context context) throws Exception;

  public String execute(Context context, String id) throws Exception;

  public Service getService(String serviceId);

  public Action getAction(String actionId);

  public GENETransactionDef getTransactionDef(String id);

  public FormatElement getFormat(String formatId);

  public String getId();

  public String getName();

  public void close();
}
