/*
 * Reverses one host's transaction by running a configured operation, and decides through two
 * boolean formulas whether reversal is needed. isNeedGlobalReversal and isNeedReversal each
 * evaluate their formula against a HostAccessInfo record and the transaction context, exposing the
 * host result and exception as variables. doReversal looks up the flow named by bizId in the flow
 * factory and executes operation opId on the same context.
 */
package com.aldarex.gene.flow.reversal;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.gene.log.GENELog;
import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaValue;
import com.aldarex.util.formula.LexicalAnalyser;
import com.aldarex.util.formula.VariableController;

public class GENEReversalHandler implements ReversalHandler {
    /**
     * bizId selects the flow, and opId selects the operation within it that performs the reversal.
     */
    private String bizId;
    private String opId;
    private String hostId;

    /**
     * These hold the formula texts. A null or empty formula evaluates to false, so an unconfigured
     * formula never triggers reversal or asks for it.
     */
    private String reversalFormulaStr;
    private String globalReversalFormulaStr;

    public void doReversal(Context context, ComponentFactory factory) {

        try {
            // The factory must be a GENEFlowComponentFactory. Any failure in this block, including
            // a bad cast or a failing lookup or run, is logged and swallowed, so the controller's
            // loop carries on with the remaining accesses.
            GENEFlowComponentFactory flowFactory = (GENEFlowComponentFactory) factory;

            GENEFlow flow = flowFactory.getGENEFlow(this.bizId);

            flow.execute(context, opId);
        } catch (Exception e) {

            GENELog.log(GENEConstance.GENE_REVERSAL, GENELog.ERROR, 0,
                    "Failed to do reversal for Host: " + hostId + " context value: "
                            + context.getDataElement(), e);

        }
    }

    public String getHostId() {

        return hostId;
    }

    public void setHostId(String value) {
        hostId = value;
    }

    /**
     * 判断是否需要从本次访问开始对之前访问的交易进行冲正
     */
    public boolean isNeedGlobalReversal(Context context, HostAccessInfo accessInfo) {

        // Used by the controller's backward scan; true marks this access as the starting point of
        // reversal.
        return getFormulaValue(globalReversalFormulaStr, context, accessInfo);
    }

    /**
     * 判断是否需要对本次访问的交易进行冲正
     */
    public boolean isNeedReversal(Context context, HostAccessInfo accessInfo) {

        // The controller checks this only for the starting access; earlier accesses are reversed
        // without asking.
        return getFormulaValue(reversalFormulaStr, context, accessInfo);
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }

    public String getGlobalReversalFormulaStr() {
        return globalReversalFormulaStr;
    }

    public void setGlobalReversalFormulaStr(String globalReversalFormulaStr) {
        this.globalReversalFormulaStr = globalReversalFormulaStr;
    }

    public String getReversalFormulaStr() {
        return reversalFormulaStr;
    }

    public void setReversalFormulaStr(String reversalFormulaStr) {
        this.reversalFormulaStr = reversalFormulaStr;
    }

    private boolean getFormulaValue(String formula, Context context, HostAccessInfo accessInfo) {

        // Final copies let the anonymous VariableController read them.
        final HostAccessInfo accInfo = accessInfo;
        final Context aContext = context;
        if (formula == null || formula.length() == 0) {

            return false;
        } else {
            LexicalAnalyser lexical = new LexicalAnalyser();
            CFormula valueFormula = new CFormula();

            try {

                lexical.parseTheFormula(formula);

                valueFormula.setVariableController(new VariableController() {
                    public FormulaValue getVariableValue(String variableName) throws Exception {
                        String var = variableName;
                        char prefix = var.charAt(0);
                        var = var.substring(1);
                        if (prefix == '$') {
                            FormulaValue formulaValue = new FormulaValue();

                            formulaValue.nDataType = 6;

                            // $_hostResult is the stored result string, which stays none when the
                            // action never set it.
                            if (var.equals("_hostResult")) {
                                formulaValue.nDataType = 2;
                                formulaValue.sStringValue(accInfo.getResult());
                            } else if (var.equals("exception")) {
                                // $exception is the exception's simple class name, e.g.
                                // java.net.SocketTimeoutException gives SocketTimeoutException, or
                                // none when no exception was recorded. Formulas therefore compare
                                // it as text.
                                formulaValue.nDataType = 2;
                                Exception e = accInfo.getException();
                                if (e == null) {
                                    formulaValue.sStringValue("none");
                                } else {
                                    String className = e.getClass().getName();
                                    int idx = className.lastIndexOf('.');
                                    if (idx != -1) {
                                        className = className.substring(idx + 1);
                                    }
                                    formulaValue.sStringValue(className);
                                }
                            } else {

                                // Any other $-name reads context data. An unknown name is logged
                                // at INFO, and the variable keeps type code 6 with no value.
                                try {
                                    Object value = aContext.getDataValue(var);
                                    formulaValue.setValue(value);
                                } catch (Exception e) {
                                    GENELog.log(GENEConstance.GENE_REVERSAL, GENELog.INFO, 0, "Valuable named "
                                            + variableName + " not defined in context!", e);
                                }

                            }

                            return formulaValue;
                        } else {
                            // A name without the $ prefix resolves to an empty value of type code
                            // 6.
                            FormulaValue formulaValue = new FormulaValue();

                            formulaValue.nDataType = 6;

                            return formulaValue;
                        }
                    }
                });

                valueFormula.setContent(lexical);

                FormulaValue value = valueFormula.getValue();

                // Parse or evaluation failures are logged and answered with false, so a broken
                // formula means no reversal.
                return value.bBooleanValue();
            } catch (Exception e) {
                GENELog.log(GENEConstance.GENE_REVERSAL, GENELog.ERROR, 0,
                        "Formula Error in Do Reversal formula for " + toString(), e);

                return false;
            }
        }
    }

    public String toString() {

        return "GENEReversalHandle for host [" + hostId + "] BIZ [" + bizId + "] OP [" + opId
                + "]";
    }

}
