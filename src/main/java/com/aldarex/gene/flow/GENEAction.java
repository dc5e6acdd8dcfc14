/*
 * Base class for flow steps, holding a name, a label, the owning flow and an ordered list of
 * transitions. Routing asks each transition in turn and takes the first non-null destination, with
 * separate rules for return values and for exceptions. Subclasses supply execute. Parameter
 * helpers let a step read either a constant or a "$"-prefixed context data field.
 */
package com.aldarex.gene.flow;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.transaction.GENETransaction;
import com.aldarex.gene.transaction.GENETransactionDef;
import com.aldarex.gene.transaction.TransactionSynchronizer;

import java.util.ArrayList;
import java.util.List;

public abstract class GENEAction implements Action {
  protected Flow flow;
  private String name;
  private String label;
  private List transitions;

  public GENEAction() {
  }

  public abstract String execute(Context context) throws GENEException;

  /**
   * Null means the step gets no transaction handling in ExtendedAction's loop; subclasses override
   * this to request one.
   */
  public GENETransactionDef getTransactionDef() {
      return null;
  }

  public GENETransaction getTransaction() {
      return TransactionSynchronizer.getTransaction();
  }

  public String getDestAction(Context context, String retValue) {
    // With no transitions a step falls through to "next"; with transitions but no match it returns
    // null, which ExtendedAction also treats as advancing.
    if(transitions == null || transitions.size() == 0) {
      return "next";
    }
    for(int i=0; i<transitions.size(); i++) {
      Transition transition = (Transition)transitions.get(i);
      String result = transition.getDest(context, retValue);
      if(result != null)
        return result;
    }
    return null;
  }

  public String getDestAction(Context context, Exception e) {
    // Unlike the return-value case, having no transitions gives null, so an exception is rethrown
    // unless some transition claims it.
    if(transitions == null)
      return null;
    for(int i=0; i<transitions.size(); i++) {
      Transition transition = (Transition)transitions.get(i);
      String result = transition.getDest(context, e);
      if(result != null)
        return result;
    }
    return null;
  }

  public void setId(String value) {
    name = value;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getFullName() {
      // E.g. name "pay" with label "Payment" gives "pay(Payment)".
      if(label != null)
          return name + "(" + label + ")";
      else
          return name;
  }

  public String getLabel() {
      return label;
  }

  public void setLabel(String newLabel) {
      this.label = newLabel;
  }

  public String toString() {
    if(transitions == null )
      return "\t<GENEAction id=\"" + name + "\"/>";
    StringBuffer buf = new StringBuffer();
    buf.append("\t<GENEAction id=\"");
    buf.append(this.getName());
    buf.append("\">\n");
    for(int i=0; i< transitions.size() ; i++) {
      Transition transition = (Transition)transitions.get(i);
      String transitionStr = transition.toString();
      buf.append("\t\t");
      buf.append(transitionStr);
      buf.append("\n");
    }
    buf.append("</GENEAction>");
    return buf.toString();
  }

  public void addTransition(Transition transition) {
    if(transitions == null) {
      transitions =  new ArrayList(5);
    }
    transitions.add(transition);
  }

  public void setFlow(Flow flow) {
    this.flow = flow;
  }

  public Flow getFlow() {
    return flow;
  }

  public void checkParamNull(String paramName, Object param) throws InvalidArgumentException {
        String message = "Parameter [" + paramName + "] should not be null or empty for [" + this.getFullName() + "]!";
        // Strings must contain a non-whitespace character, while any other type only needs to be
        // non-null; a null String is not an instance of String, so it reaches the else branch and
        // is rejected there.
        if(param instanceof String) {
            if(param == null || ((String)param).trim().length() == 0) {
                GENELog.log(GENEConstance.GENE_ACTION, GENELog.ERROR, 0, message);
                throw new InvalidArgumentException(message);
            }
        }
        else {
            if(param == null) {
                GENELog.log(GENEConstance.GENE_ACTION, GENELog.ERROR, 0, message);
                throw new InvalidArgumentException(message);
            }
        }
    }

    public Object getParamValue(Context context, String paramName, String param, boolean checkNull) throws InvalidArgumentException {
      // The null check runs first, so charAt(0) always has a character to read.
      this.checkParamNull(paramName, param);
      // E.g. "$amount" reads the data field "amount" from the context, while "100" is returned as
      // is.
      if(param.charAt(0) != '$') // constant string
          return param;
      else { // dataField value
          Object value;
          try {
              value = context.getDataValue(param.substring(1));
          } catch (GENEException e) {
              GENELog.log(GENEConstance.GENE_ACTION, GENELog.ERROR, 0, "Get parameter value from datafield ["+param+"] failed!",e);
              throw new InvalidArgumentException("Get parameter value from datafield ["+param+"] failed! " + e.getMessage());
          }
          // Constants were already checked above; checkNull governs only the resolved field value,
          // which may be of any type.
          if(checkNull)
              this.checkParamNull(paramName, value);
          return value;
      }
    }

  public boolean isLastAction() {
    // Having no transitions marks the step as last.
    if(transitions == null || transitions.size() == 0) {
      return true;
    }
    return false;
  }
}
