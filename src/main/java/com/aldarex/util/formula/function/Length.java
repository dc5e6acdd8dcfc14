/*
 * Returns the length of its single string argument as a type 0 integer, e.g. 'abcd' gives 4.
 */
package com.aldarex.util.formula.function;

import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;

import java.util.List;

public class Length extends Function {

  public Length() {
    super();
  }

  /**
   * @param argList Contain object type: CFormula
   */
  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();

    if (argList.size() != 1) {
      throw new FormulaException("Invalid paramater for Function Length('src')!");
    }

    FormulaValue stValue1 = ( (CFormula) argList.get(0)).getValue();

    if (stValue1.nDataType != 2) {
      throw new FormulaException("Invalid paramater for Function Length('src')!");
    }

    stResult.nDataType = 0;
    // String.length counts UTF-16 units, so a character outside the Basic Multilingual Plane adds
    // 2.
    stResult.nIntValue(stValue1.sStringValue().length());
    return stResult;
  }

}
