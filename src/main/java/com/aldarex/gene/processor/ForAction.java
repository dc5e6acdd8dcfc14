/*
 * An action that repeats a nested ActionProcedure like a for loop, driven by three formulas. The
 * first gives the initial counter, the second is a boolean checked before each pass, and the third
 * is an updater evaluated after each pass. The counter lives in the context as a temporary field
 * named _forCt_ plus the action name, and formulas read it through the variable counterValue. The
 * field is removed when the loop ends, whether it finished or threw. execute returns the last
 * pass's result, or null when the condition is false from the start.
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

public class ForAction extends GENEAction {
	private ActionProcedure procedure = new ActionProcedure();
	private String cycleCounter;
	private String cycleCondition;
	private String cycleUpdator;
	
	public ForAction() {
	}
	
	/* (non-Javadoc)
	 * @see com.aldarex.gene.flow.Action#execute(com.aldarex.gene.core.Context)
	 */
	public String execute(Context context) throws GENEException {
		GENELog.log(GENEConstance.GENE_FLOW, GENELog.DEBUG, 0, "Begin to Execute the For Action procedure "+getName()+" ...");
		
		String retValue=null;
		
		final Context aContext = context;
		// An action named loop1 uses _forCt_loop1, so nested loops with different names keep
		// separate counters.
		final String ctName = "_forCt_"+getName();

		CFormula cycleCounterFormula = null;
		CFormula cycleConditionFormula = null;
		CFormula cycleUpdatorFormula = null;

		try {
			VariableController vaController = new VariableController() {
				public FormulaValue getVariableValue(String variableName)
						throws Exception {
					String var = variableName;
					if (var.charAt(0) == '$')
						var = var.substring(1);

					FormulaValue formulaValue = new FormulaValue();
					// This preset type stays on the returned value when the context lookup below
					// fails.
					formulaValue.nDataType = 6;

					// counterValue, with or without $, returns the stored counter directly rather
					// than reading a context element; the cast holds because only FormulaValues
					// are stored under ctName.
					if(var.equals("counterValue"))
						return (FormulaValue)aContext.getDataValue(ctName);

					try {
						DataElement element = aContext.getDataElement(var);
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

			// One analyser serves all three formulas; each parse is loaded into its own CFormula
			// before the next parse begins.
			LexicalAnalyser lexical = new LexicalAnalyser();

			cycleCounterFormula = new CFormula();
			cycleCounterFormula.setVariableController(vaController);
			lexical.parseTheFormula(cycleCounter);
			cycleCounterFormula.setContent(lexical);

			cycleConditionFormula = new CFormula();
			cycleConditionFormula.setVariableController(vaController);
			lexical.parseTheFormula(cycleCondition);
			cycleConditionFormula.setContent(lexical);

			cycleUpdatorFormula = new CFormula();
			cycleUpdatorFormula.setVariableController(vaController);
			lexical.parseTheFormula(cycleUpdator);
			cycleUpdatorFormula.setContent(lexical);
		} catch (Exception e) {
			// Parsing fails here before the counter field exists, so there is nothing to remove.
			throw new GENEException("Failed to initialize the formula in execute the for Action "+toString(), e);
		}

		try {
			FormulaValue counterValue = cycleCounterFormula.getValue();
			// Evaluated only once; this value is what counterValue returns during the first
			// condition check and pass.
			aContext.addDataField(ctName, counterValue);

			while (true)  {
				FormulaValue value = cycleConditionFormula.getValue();
				// 3 is the boolean data type
				if (value.nDataType != 3)
					throw new GENEException("For condition formula return not boolean data type formula:" + cycleCondition);

				if (!value.bBooleanValue())
					break;

				retValue = procedure.execute(context);

				//evaluate the updater and store it as the new counter value
				FormulaValue aValue = cycleUpdatorFormula.getValue();

				// Example: with a counter starting at 0, a condition of counterValue below 3 and
				// an updater adding 1, the body runs for 0, 1 and 2, then the check at 3 ends the
				// loop.
				aContext.setDataValue(ctName, aValue);
			}

		} catch (GENEException ee) {
			throw ee;
		} catch (Exception e) {
			throw new GENEException(e);
		}
		finally {
			//remove the temp counter, ingore any exceptions
			try {
				// Runs even when a pass throws, so the temporary counter never outlives the loop;
				// a failed removal is ignored.
				context.removeDataElement(ctName);
			} catch (Exception e) {
			}
		}

		GENELog.log(GENEConstance.GENE_FLOW, GENELog.DEBUG, 0, "Execute the For Action procedure "+getName()+" End.");

		return retValue;
	}

	public void addAction(Action action) {
		// Same flow handling as in the Case action: new actions take the current getFlow(), and
		// setFlow updates those already added.
		action.setFlow(getFlow());
		procedure.addAction(action);
	}
  
  public String getCycleCondition() {
		return cycleCondition;
	}
  
	public void setCycleCondition(String cycleCondition) {
		this.cycleCondition = cycleCondition;
	}
  
	public String getCycleCounter() {
		return cycleCounter;
	}
  
	public void setCycleCounter(String cycleCounter) {
		this.cycleCounter = cycleCounter;
	}
  
	public String getCycleUpdator() {
		return cycleUpdator;
	}
  
	public void setCycleUpdator(String cycleUpdator) {
		this.cycleUpdator = cycleUpdator;
	}
  
	public void setFlow(Flow flow) {
		this.flow = flow;
		procedure.setFlow(flow);
	}
	
	/**
	 * All three formulas are mandatory because execute parses each one unconditionally.
	 */
	public void initialize() throws Exception {
		if (cycleCounter == null)
			throw new GENEException(" cucleCounter not set for 'For' action!");
		if (cycleCondition == null)
			throw new GENEException(" cycleCondition not set for 'For' action!");
		if (cycleUpdator == null)
			throw new GENEException(" cycleUpdator not set for 'For' action!");
	}
  
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("<For cycleConter=\"");
    buf.append(cycleCounter);
    buf.append("\" cycleCondition=\"");
    buf.append(cycleCondition);
    buf.append("\" cycleUpdator=\"");
    buf.append(cycleUpdator);
    buf.append("\">\n");
    buf.append(procedure.toString());
    buf.append("</For>\n");
    return buf.toString();
  }
	
}
