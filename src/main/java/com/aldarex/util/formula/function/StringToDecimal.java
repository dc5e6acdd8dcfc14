/*
 * Parses its single string argument as an exact BigDecimal and returns it as data type 7, wrapping
 * parse errors in FormulaException.
 */
package com.aldarex.util.formula.function;

import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

public class StringToDecimal extends Function {

  public StringToDecimal() {
    super();
  }

  /**
   * @param argList Contain object type: CFormula
   */
  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    stResult.nDataType = 6;

    if (argList.size() != 1) {
      throw new FormulaException("Invalid paramater for Function StringToDecimal('src')!");
    }

    FormulaValue stValue1 = ( (CFormula) argList.get(0)).getValue();

    if (stValue1.nDataType != 2) {
      throw new FormulaException("Invalid paramater for Function StringToDecimal('src')!");
    }

    try {
      stResult.nDataType = 7;
      // Type 7 is set first, but a failure throws, so no result escapes. '123.56' keeps scale 2
      // and '1E3' is accepted, while surrounding spaces are rejected.
      java.math.BigDecimal decimal = new BigDecimal(stValue1.sStringValue());
      stResult.dDecimalValue(decimal);
    }
    catch (Exception e) {
      throw new FormulaException("Invalid decimal String for Function StringToDecimal('src') [" + stValue1.sStringValue() + "]!", e);
    }
    return stResult;
  }

}
