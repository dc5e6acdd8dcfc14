/*
 * Supplies the value of a named formula variable and may throw any exception.
 */
package com.aldarex.util.formula;

public interface VariableController {
  public FormulaValue getVariableValue(String name) throws Exception;
}
