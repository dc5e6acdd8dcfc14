/*
 * An action that runs a nested ActionProcedure only when a boolean formula, evaluated against the
 * current context, holds. The condition text is parsed by LexicalAnalyser and evaluated by
 * CFormula, whose variables resolve to context data elements. When the condition is false, execute
 * returns null without running any nested action; otherwise it returns the nested procedure's
 * result.
 */
package com.aldarex.gene.processor;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.flow.Action;
import com.aldarex.gene.flow.Flow;
import com.aldarex.gene.flow.GENEAction;
import com.aldarex.gene.log.GENELog;
import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaValue;
import com.aldarex.util.formula.LexicalAnalyser;
import com.aldarex.util.formula.VariableController;

public class CaseConditionAction extends GENEAction {
	private ActionProcedure procedure = new ActionProcedure();
	
	/**
	 * Formula text, parsed and evaluated again on every execute; initialize rejects a null value.
	 */
	private String caseCondition;
	
	public CaseConditionAction() {
	}
	
	/* (non-Javadoc)
	 * @see com.aldarex.gene.flow.Action#execute(com.aldarex.gene.core.Context)
	 */
	public String execute(Context context) throws GENEException {
		String retValue=null;
	
		try {
			GENELog.log(GENEConstance.GENE_FLOW, GENELog.DEBUG, 0, "Begin to Execute the Case Action procedure "+getName()+" ...");
			// A false condition skips the body and returns null.
			if (!isConditionTrue(context))
				return retValue;
			retValue = procedure.execute(context);
			GENELog.log(GENEConstance.GENE_FLOW, GENELog.DEBUG, 0, "Execute the Case Action procedure "+getName()+" End.");
	
			return retValue;
		} catch (GENEException ee) {
			throw ee;
		} catch (Exception e) {
			throw new GENEException(e);
		}
	}

	public boolean isConditionTrue(Context context) throws GENEException {
		if(caseCondition == null)
			return true;
		
		final Context aContext = context;
		CFormula caseConditionFormula = null;

		try {
			LexicalAnalyser lexical = new LexicalAnalyser();

			caseConditionFormula = new CFormula();

			VariableController vaController = new VariableController() {
				public FormulaValue getVariableValue(String variableName)
						throws Exception {
					String var = variableName;
					FormulaValue formulaValue = new FormulaValue();
					// A leading $ is dropped, so $amount and amount both read the context element
					// amount.
					if (var.charAt(0) == '$')
						var = var.substring(1);

					try {
						DataElement element = aContext.getDataElement(var);
						// A field yields its value, with strings passed through sStringValue; any
						// other element is passed as the element itself. A failed lookup is logged
						// and returns an unset FormulaValue instead of aborting the evaluation.
						if (element instanceof DataField) {
							Object value = aContext.getDataValue(var);
							if (value instanceof String)
								formulaValue.sStringValue((String) value);
							else
								formulaValue.setValue(value);
						} else
							formulaValue.setValue(element);
					} catch (Exception e) {
						GENELog.log(GENEConstance.GENE_FORMULA, GENELog.ERROR, 0, "Formula Error in Do transition formula for " + toString(), e);
					}

					return formulaValue;
				}
			};

			caseConditionFormula.setVariableController(vaController);
			lexical.parseTheFormula(caseCondition);
			caseConditionFormula.setContent(lexical);
			FormulaValue value = caseConditionFormula.getValue();

			// 3 is the boolean data type
			if (value.nDataType != 3)
				throw new GENEException("Case condition formula return not boolean data type formula:" + caseCondition);

			if (!value.bBooleanValue())
				return false;
			else
				return true;
			}
          
      catch (GENEException ee) {
          throw ee;
      }
      catch(Exception e) {
          // Parse and evaluation errors are wrapped here; GENEExceptions, including the
          // non-boolean result check, pass through unchanged.
          throw new GENEException("Failed to initialize the formula in execute the case condition Action "+toString(), e);          
      }
	}

	public void addAction(Action action) {
		// Each new nested action gets the current getFlow(); a later setFlow pushes the new flow
		// to all nested actions through the procedure.
		action.setFlow(getFlow());
		procedure.addAction(action);
	}
  
  public String getCaseCondition() {
		return caseCondition;
	}
  
  public void setCaseCondition(String value) {
		caseCondition = value;
	}
  
  public void setFlow(Flow flow) {
		this.flow = flow;
		procedure.setFlow(flow);
	}
	
	public void initialize() throws Exception {
		if (caseCondition == null)
			throw new GENEException(" caseCondition not set for 'case' action!");
	}
  
  /**
   * Writes the nested actions between Case tags; the caseCondition attribute appears only when a
   * condition is set.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("\t\t<Case id=\"");
    buf.append(getName());
    if(caseCondition != null) {
      buf.append("\" caseCondition=\"");
      buf.append(caseCondition);
      }
    buf.append("\">\n");
    buf.append(procedure.toString());
    buf.append("</Case>\n");
    return buf.toString();
  }
	
}
