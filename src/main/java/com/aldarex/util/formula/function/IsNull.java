/*
 * Returns a type 3 boolean telling whether its single argument's value is null; the argument may
 * be of any data type.
 */
package com.aldarex.util.formula.function;

import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;

import java.util.List;

public class IsNull extends Function {

  public IsNull() {
    super();
  }

  /**
   * @param argList Contain object type: CFormula
   */
  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    // 6 is only a placeholder, replaced by 3 once the argument evaluates; if evaluation throws,
    // the exception passes out unchanged.
    stResult.nDataType = 6;

    if (argList.size() != 1) {
      throw new FormulaException("Invalid Paramater function isNull(object)!");
    }

    FormulaValue stValue = ( (CFormula) argList.get(0)).getValue();

    Object obj = stValue.getValue();
    stResult.nDataType = 3;
    if (obj == null) {
      stResult.bBooleanValue(true);
    } else {
      stResult.bBooleanValue(false);
    }
    return stResult;
  }

}
