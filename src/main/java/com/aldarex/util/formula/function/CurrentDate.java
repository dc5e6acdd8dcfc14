/*
 * Returns the current system date and time as a data type 4 value, ignoring any arguments it is
 * given.
 */
package com.aldarex.util.formula.function;

import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CurrentDate extends Function {

  public CurrentDate() {
    super();
  }

  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    stResult.nDataType = 6;
    Date date = Calendar.getInstance().getTime();
    // Type 4 is the code StringToDate also pairs with stDateValue.
    stResult.nDataType = 4;
    stResult.stDateValue(date);
    return stResult;
  }

}
