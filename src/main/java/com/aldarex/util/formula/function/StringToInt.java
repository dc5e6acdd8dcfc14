/*
 * Parses its single string argument as a 32-bit int of data type 0. When that fails it retries as
 * a BigInteger of data type 8, wrapping a second failure in FormulaException.
 */
package com.aldarex.util.formula.function;

import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;

import java.math.BigInteger;
import java.util.List;

public class StringToInt extends Function {

  public StringToInt() {
    super();
  }

  /**
   * @param argList Contain object type: CFormula
   */
  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    stResult.nDataType = 6;

    if (argList.size() != 1) {
      throw new FormulaException("Invalid paramater for Function StringToInt('src')!");
    }

    FormulaValue stValue1 = ( (CFormula) argList.get(0)).getValue();

    if (stValue1.nDataType != 2) {
      throw new FormulaException("Invalid paramater for Function StringToInt('src')!");
    }

    try {
      // E.g. '2147483647' fits as an int, while '2147483648' is one past the int range, so
      // parseInt throws and the BigInteger branch returns it as type 8; '12.5' fails both.
      int intValue = Integer.parseInt(stValue1.sStringValue());
      stResult.nDataType = 0;
      stResult.nIntValue(intValue);
    }
    catch (Exception e) {
      //If too large as int, convert as BigInteger
      try {
        java.math.BigInteger value = new BigInteger(stValue1.sStringValue());
        stResult.nDataType = 8;
        stResult.dBigIntegerValue(value);
      }
      catch (Exception ee) {
        throw new FormulaException("Invalid paramater for Function StringToInt('src'),"
                                   +" [" + stValue1.sStringValue()+"]!", ee);
      }
    }

    return stResult;
  }

}
