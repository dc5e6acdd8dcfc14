/*
 * Runs an ordered list of flow actions as a small state machine, where each action's result
 * chooses the next action by name. A null destination or "next" moves to the following action, and
 * "end" stops. Actions are held both in a list, for sequential order, and in a name-keyed map, for
 * jumps. Each action may run under a transaction from the context's transaction manager. A failing
 * action can redirect to a named handler instead of aborting. After every successful action, its
 * result is copied into the context field retValue.
 */
package com.aldarex.gene.processor;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.flow.Action;
import com.aldarex.gene.flow.Flow;
import com.aldarex.gene.flow.GENEAction;
import com.aldarex.gene.flow.GENEFlowException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.transaction.GENETransaction;
import com.aldarex.gene.transaction.GENETransactionDef;
import com.aldarex.gene.transaction.GENETransactionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ActionProcedure
 * 
 * 
 */
public class ActionProcedure {
	
	/**
	 * Execution order, holding every added action, including ones whose names collide.
	 */
	private List actions = new ArrayList();
	
	/**
	 * Jump targets by name; a later action with the same name replaces the earlier one here but
	 * not in the list.
	 */
	private Map actionMap = new HashMap();
	
	private Flow flow;
	
	public String execute(Context context) throws GENEException {
		GENETransactionManager transactionManager = (GENETransactionManager)context
				.getService(GENEConstance.TRX_SVC_NAME);
		GENELog.log(GENEConstance.GENE_FLOW, GENELog.DEBUG, 0, "Begin to Execute Action procedure ...");
		// An empty procedure returns "0" without touching transactions or retValue.
		if(actions.size() == 0) {
	  	return "0";
	  }

		try {
			Action action = (Action)actions.get(0);
			String retValue = null;
			int curIdx = 0;
			while(true) {
				GENELog.log(GENEConstance.GENE_FLOW, GENELog.DEBUG, 0, "Execute the action ["+action.getFullName()+"]...", null);
				GENETransactionDef transactionDef = action.getTransactionDef();
				GENETransaction transaction = null;
				// A transaction is requested only when the action defines one and the context
				// supplies the transaction service.
				if(transactionDef != null && transactionManager != null) {
					//get an transaction
					transaction = transactionManager.getTransaction(transactionDef);
				}
				try {
				  retValue = action.execute(context);
				  setRetValue(context, retValue);
				}
				catch(Exception e) {
					GENELog.log(GENEConstance.GENE_FLOW, GENELog.DEBUG, 0,
							"Execute the action ["+action.getFullName()+"] end dure to Exception : "+e, e);
			  // When getTrsactionReq() is TRX_REQUIRE_NEW the transaction is rolled back here; any other defined
			  // level is only marked rollback-only.
			  if(transactionDef != null && transactionManager != null && transactionDef.getTrsactionReq() == GENETransactionDef.TRX_REQUIRE_NEW) {
			    transactionManager.rollback();
			  }
			  else if(transactionDef != null && transactionManager != null) {
			    //if transaction is NOT MUST, but manager still has a transaction for it, set it to RollBack Only status
			    transactionManager.setRollBackOnly();
			  }
					// The action picks a recovery target from the exception. With no target, the
					// exception propagates, wrapped in GENEException unless it already is one.
					// With a target, control jumps there and skips the success handling, so
					// retValue keeps the previous action's result.
					String dst = action.getDestAction(context, e);
		 			if(dst == null) {
						throw e;
					}
					else {
						action = (Action)actionMap.get(dst);
						if(action == null) {
							GENELog.log(GENEConstance.GENE_FLOW, GENELog.ERROR, 0,
								"Dest action ["+dst+"] not defined in flow ["+flow.getId()+"]!");
							throw new GENEFlowException("Dest action " + dst
								+ " not defined in flow ["+flow.getId()+"]!");
						}
					}
					curIdx = actions.indexOf(action);
					continue;
				}
				
				// here means action executed successfully
				if(transactionDef != null && transactionManager != null && transactionDef.getTrsactionReq() == GENETransactionDef.TRX_REQUIRE_NEW) {
					//only commit the transaction
					transactionManager.commit(transaction);
				}

				GENELog.log(GENEConstance.GENE_FLOW, GENELog.DEBUG, 0,
						"The step ["+action.getFullName()+"] returns value: "+retValue, null);
				
				// Example with actions a, b, c: if a's destination is c, curIdx becomes 2. If c
				// then has no destination, curIdx becomes 3, the loop ends and c's result is
				// returned. A destination naming an earlier action runs it again, so a cycle ends
				// only through the actions' own destinations.
				String dst = action.getDestAction(context, retValue);
	 			if(dst == null) {
					curIdx++;
					if(curIdx < actions.size())
						action = (Action)actions.get(curIdx);
					else
						break;
				}
	 			else if("next".equalsIgnoreCase(dst)) {
					curIdx++;
					if(curIdx < actions.size())
						action = (Action)actions.get(curIdx);
					else
						break;
				}
				else if("end".equalsIgnoreCase(dst))
					break;
				else {
					action = (Action)actionMap.get(dst);
					if(action == null) {
						GENELog.log(GENEConstance.GENE_FLOW, GENELog.ERROR, 0,
							"Dest action ["+dst+"] not defined in flow ["+flow.getId()+"]!");
						throw new GENEFlowException("Dest action " + dst
							+ " not defined in flow ["+flow.getId()+"]!");
					}
					// Keeps curIdx matched to the jump, so a later "next" continues after the
					// target's position in the list.
					curIdx = actions.indexOf(action);
				}
			}

			GENELog.log(GENEConstance.GENE_FLOW, GENELog.DEBUG, 0, "Action procedure, retValue="+retValue);
			
			return retValue;
		} catch (GENEException ee) {
			throw ee;
		} catch (Exception e) {
			throw new GENEException(e);
		}
	}
	
	/**
	 * Only actions already added receive the flow here, and each must be a GENEAction for the cast
	 * to succeed.
	 */
	public void setFlow(Flow flow) {
		this.flow = flow;
		for(int i = 0; i < actions.size(); i++)	{
			GENEAction action = (GENEAction)actions.get(i);
	  	action.setFlow(flow);
		}
	}
	
	public void addAction(Action action) {
		actions.add(action);
		actionMap.put(action.getName(), action);
	}
  
  /**
   * One action per tab-indented line, with the same GENEAction cast as setFlow.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    for(int i = 0; i < actions.size(); i++) {
      GENEAction action = (GENEAction)actions.get(i);
      buf.append("\t\t");
      buf.append(action.toString());
      buf.append("\n");
    }
    return buf.toString();
  }
  
  /**
   * Insert the final execute result (string) into the context
   * @param context
   * @param retValue
   */
  public void setRetValue(Context context, String retValue)
  {
  	// A lookup that throws GENEException counts as no field, so retValue is added as a new field;
  	// failures while setting or adding are ignored.
  	DataField field = null;
  	try {
	  	field = (DataField)context.getDataElement("retValue");
  	}
  	catch(GENEException e) {
  		field = null;
  	}
  	try {
	  	if(field != null)
	  		context.setDataValue("retValue", retValue);
	  	else
	  		context.addDataField("retValue", retValue);
  	}
  	catch(GENEException e) {
  	}
  }
}
