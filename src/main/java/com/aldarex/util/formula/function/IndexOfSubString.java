/*
 * Returns the index of the first occurrence of the second string argument within the first, or -1
 * when it is absent; both arguments must evaluate to data type 2.
 */
package com.aldarex.util.formula.function;

import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;

import java.util.List;

public class IndexOfSubString extends Function {

  public IndexOfSubString() {
    super();
  }

  /**
   * @param argList Contain object type: CFormula
   */
  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();

    if (argList.size() != 2) {
      throw new FormulaException("Invalid paramater for Function IndexOfSunString('src', 'dst')!");
    }

    // Both arguments are evaluated before either type is checked.
    FormulaValue stValue1 = ( (CFormula) argList.get(0)).getValue();
    FormulaValue stValue2 = ( (CFormula) argList.get(1)).getValue();

    if (stValue1.nDataType != 2 || stValue2.nDataType != 2) {
      throw new FormulaException("Invalid paramater for Function IndexOfSunString('src', 'dst')!");
    }

    String src = stValue1.sStringValue();
    String subSrc = stValue2.sStringValue();

    // E.g. 'abcd' and 'cd' give 2, and an empty second string gives 0.
    stResult.nIntValue(src.indexOf(subSrc));
    return stResult;
  }

}
