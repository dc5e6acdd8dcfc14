/*
 * Runs a named, ordered list of sub-steps as a small flow. An instance executed with a parent flow
 * looks up the ExtendedAction registered under its extendId and drives that target's steps. Each
 * step runs under its optional transaction definition, and then its return value or exception is
 * mapped to the next step by name, by "next" or by "end". Steps are kept twice, in the actions
 * list for order and in actionMap for named jumps.
 */
package com.aldarex.gene.flow;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.transaction.GENETransaction;
import com.aldarex.gene.transaction.GENETransactionDef;
import com.aldarex.gene.transaction.GENETransactionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendedAction extends GENEAction {
    protected List actions; // list of actions in the flow, the data type is Action object
    protected Map actionMap; // map of "action name - action object"
    /**
     * Returned only when no step runs: from the single-argument execute, when the extendId target
     * is missing, or when the step list is empty.
     */
    private String defaultRetValue = null;
    private String extendId;

    public ExtendedAction() {
        actions = new ArrayList();
        actionMap = new HashMap();
    }

    public void setExtendId(String extendId) {
        this.extendId = extendId;
    }

    public String getExtendId() {
        return extendId;
    }

    public String execute(Context context) throws GENEException {
        return defaultRetValue;
    }

    public String execute(Context context, GENEFlow parentFlow) throws Exception {
        // The cast requires the action registered under extendId to be an ExtendedAction; if
        // nothing is registered, no step runs.
        ExtendedAction action = (ExtendedAction)parentFlow.getAction(this.getExtendId());
        if(action == null) {
            return defaultRetValue;
        }
        GENELog.log(GENEConstance.GENE_FLOW, GENELog.DEBUG, 0,
                    "Execute the Extended Action [" + getName() + "]...", null);
        // This instance's default is passed to the target, but it is returned only when the target
        // has no steps.
        String retValue = action.executeTheExtendedAction(context, defaultRetValue);
        GENELog.log(GENEConstance.GENE_FLOW, GENELog.DEBUG, 0,
                    "Execute the Extended Action [" + getName() + "] return: " + retValue, null);

        return retValue;
     }

     protected String executeTheExtendedAction(Context context, String defaultRetValue) throws Exception {
         if(actions.size() == 0) {
             return defaultRetValue;
         }
         Action action = (Action)actions.get(0); // start action
         GENETransaction transaction = null;
         
         GENETransactionManager transactionManager = (GENETransactionManager)context.getService(GENEConstance.TRX_SVC_NAME);
         // Breaks happen only after a step has completed, so the value returned is always the
         // result of the last step that succeeded.
         String retValue = this.defaultRetValue;

         int curIdx = 0;
         while (true) {
             GENELog.log(GENEConstance.GENE_FLOW, GENELog.DEBUG, 0,
                         "Execute the step [" + action.getName() + "]...", null);
             GENETransactionDef transactionDef = action.getTransactionDef();
             if(transactionDef != null && transactionManager != null) {
                 // A transaction is obtained only when both a definition and a transaction service
                 // exist; without the service, steps run with no transaction handling.
                 transaction = transactionManager.getTransaction(transactionDef);
             }
             try {
                 retValue = action.execute(context);
             } catch (Exception e) {
                 // rollback the trx if newly created.
                 if (transactionDef != null && transactionManager != null && transactionDef.getTrsactionReq() == GENETransactionDef.TRX_REQUIRE_NEW) {
                     transactionManager.rollback();
                 }
                 else if (transactionDef != null && transactionManager != null) {
                     // set transaction rollback only if already started.
                     transactionManager.setRollBackOnly();
                 }

                 // The exception is routed like a return value: a destination jumps to that step,
                 // while null rethrows the original exception to the caller.
                 String dst = action.getDestAction(context, e); // the dest step caused the exception
                 if (dst == null) {
                     throw e;
                 }
                 else {
                     action = (Action) actionMap.get(dst);
                     if (action == null) {
                         GENELog.log(GENEConstance.GENE_FLOW, GENELog.ERROR, 0,
                                 "Dest action [" + dst +"] not defined in flow [" + this.getName() + "]!", null);
                         throw new GENEFlowException("Dest action " + dst + "not defined in flow [" + this.getName() + "]");
                     }
                     // The position is resynced so that a later "next" or null destination
                     // continues after the jumped-to step.
                     curIdx = actions.indexOf(action);
                     continue;
                 }
             }
             // commit the trx if newly created.
             if (transactionDef != null && transactionManager != null && transactionDef.getTrsactionReq() == GENETransactionDef.TRX_REQUIRE_NEW) {
                 transactionManager.commit(transaction);
             }
             GENELog.log(GENEConstance.GENE_FLOW, GENELog.DEBUG, 0,
                         "The step [" + action.getName() + "] return value: " + retValue, null);
             String dst = action.getDestAction(context, retValue);

             // A null destination and "next" both advance by position; moving past the last step
             // falls through to the final break, so with three steps, "next" from the third ends
             // execution.
             if (dst == null) {
                 curIdx++;
                 if (curIdx < actions.size()) {
                     action = (Action) actions.get(curIdx);
                     continue;
                 }
             }
             else if ("next".equalsIgnoreCase(dst)) {
                 curIdx++;
                 if (curIdx < actions.size()) {
                     action = (Action) actions.get(curIdx);
                     continue;
                 }
             }
             else if ("end".equalsIgnoreCase(dst)) {
                 break;
             }
             else {
                 // Any other value is a step name; an unknown name is logged and raised as
                 // GENEFlowException after the step's REQUIRE_NEW transaction has already been
                 // committed.
                 action = (Action) actionMap.get(dst);
                 if (action == null) {
                     GENELog.log(GENEConstance.GENE_FLOW, GENELog.ERROR, 0,
                                 "Dest action [" + dst +"] not defined in flow [" + this.getName() + "]!", null);
                     throw new GENEFlowException("Dest action " + dst + "not defined in flow [" + this.getName() + "]");
                 }
                 curIdx = actions.indexOf(action);
                 continue;
             }
             break;
         }
         return retValue;
     }

     public void addAction(Action action) {
         // The first added step is the start step; a repeated name adds a second list entry, but
         // the map points only at the latest one.
         actions.add(action);
         actionMap.put(action.getName(), action);
     }

     public String toString() {
         return toString(0);
     }

     public String toString(int tabCount) {
         StringBuffer buf = new StringBuffer();
         for( int i=0; i<tabCount; i++) {
             buf.append("\t");
         }
         buf.append("<flow>\n");
         for (int i = 0; i < actions.size(); i++) {
             GENEAction action = (GENEAction) actions.get(i);
             for (int k = 0; k < (tabCount+1); k++) {
                 buf.append("\t");
             }
             buf.append(action.toString());
             buf.append("\n");
         }
         for( int i=0; i<tabCount; i++) {
             buf.append("\t");
         }
         buf.append("</flow>");
         return buf.toString();
     }

     public Map getActionMap() {
         return actionMap;
     }

     public void setActionMap(Map actionMap) {
         this.actionMap = actionMap;
     }

     public String getDefaultRetValue() {
         return defaultRetValue;
     }

     public void setDefaultRetValue(String defaultRetValue) {
         this.defaultRetValue = defaultRetValue;
     }
}
