/*
 * Parses the first string argument with the SimpleDateFormat pattern given as the second, and
 * returns the date as data type 4; both arguments must be type 2.
 */
package com.aldarex.util.formula.function;

import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StringToDate extends Function {

  public StringToDate() {
    super();
  }

  /**
   * @param argList Contain object type: CFormula
   */
  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    stResult.nDataType = 6;

    if (argList.size() != 2) {
      throw new FormulaException("Invalid Paramater function StringToDate('dateStr', 'fmtStr')!");
    }

    FormulaValue stValue1 = ( (CFormula) argList.get(0)).getValue();
    FormulaValue fmtValue = ( (CFormula) argList.get(1)).getValue();

    if (stValue1.nDataType != 2 || fmtValue.nDataType != 2) {
      throw new FormulaException("Invalid Paramater function StringToDate('dateStr', 'fmtStr')!");
    }

    Date date = null;
    // An invalid pattern makes this constructor throw IllegalArgumentException, which is not
    // wrapped in FormulaException.
    SimpleDateFormat formatter = new SimpleDateFormat (fmtValue.sStringValue());

    ParsePosition pos = new ParsePosition(0);
    // This overload returns null on failure instead of throwing, and stops at the first unparsed
    // character, so trailing text is ignored. The formatter is lenient, so '2010-04-39' rolls over
    // to 9 May 2010.
    date = formatter.parse(stValue1.sStringValue(), pos);

    if (date == null) {
      throw new FormulaException("Invalid date type string for function StringToDate, [" + stValue1.sStringValue() + "] fmt [" + fmtValue.sStringValue() + "]!");
    }

    stResult.nDataType = 4;
    stResult.stDateValue(date);

    return stResult;
  }

}
