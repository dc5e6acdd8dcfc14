/*
 * Decides whether a flow moves along one edge: given a condition and a destination node, it
 * returns the destination when the condition matches the previous step's outcome, or null
 * otherwise. One getDest overload handles a normal string result and the other handles an
 * exception thrown by the step. Both treat conditions beginning with exception specially and
 * otherwise evaluate the condition as a boolean formula. Formula variables prefixed with $ are
 * resolved from the result, the exception, the servlet request stored in the context, or context
 * data.
 */
package com.aldarex.gene.flow;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.log.GENELog;
import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaValue;
import com.aldarex.util.formula.LexicalAnalyser;
import com.aldarex.util.formula.VariableController;

import javax.servlet.http.HttpServletRequest;

public class Transition {
    /**
     * A null condition is unconditional for normal results, but it never matches a thrown
     * exception.
     */
    private String condition;
    private String dest;

    /**
     * 根据执行action的结果返回下一跳的节点名称
     */
    public String getDest(Context context, String result) {
        // Exception-style conditions are tested before formula evaluation, so a text like
        // exception:Foo is never parsed as a formula. Example: condition exception with result
        // exception:java.io.IOException yields dest, while condition exception:X with a plain
        // result such as ok yields null.
        if (condition == null) {

            return dest;
        } else {
            if (result != null && result.startsWith("exception:") && (condition.equals("exception") || condition.equals(result))) {

                return dest;
            } else if (condition.startsWith("exception")) {

                return null;
            } else {
                // An ordinary result becomes the $retValue variable of the formula, so a formula
                // comparing $retValue sees exactly this string.
                if (getFormulaValue(condition, context, result, null)) {

                    return dest;
                } else {
                    return null;
                }
            }
        }
    }

    public String getDest(Context context, Exception e) {
        // With no condition, the edge is never taken for an exception.
        if (condition == null) {

            return null;
        } else {

            String result = "exception:" + e.getClass().getName();
            // First match is against the fully qualified name, e.g. exception:java.io.IOException.
            if (condition.equals("exception") || condition.equals(result)) {
                return dest;
            } else {
                String className = e.getClass().getName();
                if (className.indexOf(".") == -1) {

                    return null;
                } else {

                    // Second match is against the simple name: java.io.IOException becomes
                    // exception:IOException.
                    className = className.substring(className.lastIndexOf(".") + 1);
                    result = "exception:" + className;
                    if (condition.equals(result)) {
                        return dest;
                    } else if (condition.toLowerCase().indexOf("exception") == -1) {

                        // A condition that never mentions exception, in any letter case, cannot
                        // apply to a thrown exception and is not evaluated.
                        return null;
                    } else {
                        if (condition.startsWith("exception:")) {

                            // An exception:Name condition that matched neither form is a
                            // non-match. Only other conditions containing the word are evaluated
                            // as formulas, with an empty $retValue and the exception object as
                            // $exception.
                            return null;
                        } else {
                            if (getFormulaValue(condition, context, "", e)) {

                                return dest;
                            } else {
                                return null;
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean getFormulaValue(String formula, Context context, String retValue,
                                    Exception exception) {
        // Final copies let the anonymous VariableController read the arguments.
        final Context aContext = context;
        final String retStr = retValue;
        final Exception exceptValue = exception;
        // A null or empty formula counts as false.
        if (formula == null || formula.length() == 0)
            return false;
        else {
            LexicalAnalyser lexical = new LexicalAnalyser();
            CFormula valueFormula = new CFormula();

            try {

                lexical.parseTheFormula(formula);

                valueFormula.setVariableController(new VariableController() {
                    public FormulaValue getVariableValue(String variableName) throws Exception {
                        String var = variableName;
                        // The first character is a prefix. Only $-names resolve to data; any other
                        // name yields a fresh value with type code 6 and nothing set.
                        char prefix = var.charAt(0);
                        var = var.substring(1);
                        if (prefix == '$') {
                            FormulaValue formulaValue = new FormulaValue();

                            formulaValue.nDataType = 6;

                            if (var.equals("retValue")) {
                                formulaValue.nDataType = 2;
                                formulaValue.sStringValue(retStr);
                            } else if (var.equals("exception")) {
                                formulaValue.nDataType = 9;
                                formulaValue.setValue(exceptValue);
                            } else if (var.startsWith("_req.")) {
                                HttpServletRequest request = (HttpServletRequest) aContext
                                        .getDataValue(GENEConstance.SERVLET_REQUEST);
                                if (request != null) {
                                    String paramName = var.substring(5);
                                    String value = request.getParameter(paramName);
                                    formulaValue.setValue(value);
                                } else {
                                    GENELog.log(
                                            GENEConstance.GENE_FORMULA,
                                            GENELog.ERROR,
                                            0,
                                            "Formula Error in Do transition formula for "
                                                    + Transition.this.toString()
                                                    + " get servlet request valuable but HTTPServletRequest not set in context!");
                                }
                            } else {
                                try {
                                    DataElement element = aContext.getDataElement(var);
                                    // A DataField contributes its value, with strings set through
                                    // sStringValue; any other element is passed as the element
                                    // object itself. Lookup failures are logged and leave the
                                    // variable unset instead of failing the formula.
                                    if (element instanceof DataField) {
                                        Object value = aContext.getDataValue(var);
                                        if (value instanceof String)
                                            formulaValue.sStringValue((String) value);
                                        else
                                            formulaValue.setValue(value);
                                    } else
                                        formulaValue.setValue(element);

                                } catch (Exception e) {
                                    GENELog.log(GENEConstance.GENE_FORMULA, GENELog.ERROR, 0,
                                            "Formula Error in Do transition formula for "
                                                    + Transition.this.toString(), e);
                                }
                            }

                            return formulaValue;
                        } else {
                            FormulaValue formulaValue = new FormulaValue();

                            formulaValue.nDataType = 6;

                            return formulaValue;
                        }
                    }
                });

                valueFormula.setContent(lexical);

                FormulaValue value = valueFormula.getValue();

                // The whole formula must reduce to a boolean. Parse or evaluation errors are
                // logged and treated as no match.
                return value.bBooleanValue();
            } catch (Exception e) {
                GENELog.log(GENEConstance.GENE_FORMULA, GENELog.ERROR, 0,
                        "Formula Error in Do transition formula for " + toString(), e);

                return false;
            }
        }
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String toString() {

        return "<transition dest=\"" + dest + "\" condition=\"" + condition + "\"/>";
    }

}
