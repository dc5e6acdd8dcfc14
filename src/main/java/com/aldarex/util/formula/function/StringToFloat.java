/*
 * Converts its single string argument to a float of data type 1. If the float conversion throws,
 * it falls back to a BigDecimal of data type 7 and wraps a second failure in FormulaException.
 */
package com.aldarex.util.formula.function;

import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

public class StringToFloat extends Function {

  public StringToFloat() {
    super();
  }

  /**
   * @param argList Contain object type: CFormula
   */
  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    stResult.nDataType = 6;

    if (argList.size() != 1) {
      throw new FormulaException("Invalid paramater for Function StringToFloat('src')!");
    }

    FormulaValue stValue1 = ( (CFormula) argList.get(0)).getValue();

    if (stValue1.nDataType != 2) {
      throw new FormulaException("Invalid paramater for Function StringToFloat('src')!");
    }

    try {
      stResult.nDataType = 1;
      // A float keeps about 7 significant digits, so '123.56' becomes the nearest float. Values
      // past the float range, such as '1e40', give Infinity rather than throwing, so they stay
      // type 1.
      Float f = new Float(stValue1.sStringValue());
      stResult.dFloatValue(f.floatValue());
    }
    catch (Exception e) {
      //If not parsable as float, try BigDecimal
      try {
        stResult.nDataType = 7;
        java.math.BigDecimal value = new BigDecimal(stValue1.sStringValue());
        stResult.dDecimalValue(value);
      }
      catch (Exception ee) {
        throw new FormulaException("Invalid paramater for Function StringToFloat('src')! [" + stValue1.sStringValue() + "]!", ee);
      }

    }
    return stResult;
  }

}
