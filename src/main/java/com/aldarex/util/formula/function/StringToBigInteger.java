/*
 * Parses its single string argument as a whole number of any size and returns it as data type 8,
 * wrapping parse errors in FormulaException.
 */
package com.aldarex.util.formula.function;

import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;

import java.math.BigInteger;
import java.util.List;

public class StringToBigInteger extends Function {

  public StringToBigInteger() {
    super();
  }

  /**
   * @param argList Contain object type: CFormula
   */
  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    stResult.nDataType = 6;

    if (argList.size() != 1) {
      throw new FormulaException("Invalid paramater for Function StringToBigInteger('src')!");
    }

    FormulaValue stValue1 = ( (CFormula) argList.get(0)).getValue();

    if (stValue1.nDataType != 2) {
      throw new FormulaException("Invalid paramater for Function StringToBigInteger('src')!");
    }

    try {
      // BigInteger accepts only an optional sign and digits, so '123' parses while '12.5', or '
      // 12' with a space, fails and reaches the catch.
      java.math.BigInteger intValue = new BigInteger(stValue1.sStringValue());
      stResult.nDataType = 8;
      stResult.dBigIntegerValue(intValue);
    }
    catch (Exception e) {
      throw new FormulaException("Invalid paramater for Function StringToBigInteger('src')! [" + stValue1.sStringValue() + "]!", e);
    }
    return stResult;
  }

}
