/*
 * Takes a type 9 value and a class name, and returns a type 3 boolean. The result is true when the
 * value's object is non-null and its class or a superclass has that name; a null object gives
 * false.
 */
package com.aldarex.util.formula.function;

import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;

import java.util.List;

public class IsException extends Function {

  public IsException() {
    super();
  }

  /**
   * @param argList Contain object type: CFormula
   */
  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    stResult.nDataType = 6;

    if (argList.size() != 2) {
      throw new FormulaException("Invalid Paramater function isException(exception, 'exceptionName')!");
    }

    FormulaValue stValue1 = ( (CFormula) argList.get(0)).getValue();
    FormulaValue stValue2 = ( (CFormula) argList.get(1)).getValue();

    if (stValue1.nDataType != 9 || stValue2.nDataType != 2) {
      throw new FormulaException("Invalid Paramater function isException(exception, 'exceptionName')!");
    }

    Object obj = stValue1.getValue();
    stResult.nDataType = 3;
    stResult.bBooleanValue(false);
    if (obj == null) {
      return stResult;
    }

    String exceptName = stValue2.sStringValue();
    // Any casing of 'exception' matches every non-null object, whatever its class.
    if ("exception".equalsIgnoreCase(exceptName)) {
      stResult.bBooleanValue(true);
      return stResult;
    }

    // Names are compared with Class.getName, so they must be fully qualified and exact in case,
    // e.g. java.io.IOException; interfaces are not checked.
    if (obj.getClass().getName().equals(exceptName)) {
      stResult.bBooleanValue(true);
      return stResult;
    }

    // The superclasses are checked too, so a subclass matches the name of its parent type.
    for (Class cls = obj.getClass().getSuperclass(); cls != null; cls = cls.getSuperclass()) {
      if (cls.getName().equals(exceptName)) {
        stResult.bBooleanValue(true);
        return stResult;
      }
    }

    return stResult;
  }

}
