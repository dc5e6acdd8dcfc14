/*
 * Maps '@'-prefixed names to one shared Function instance each in a static HashMap, which is
 * filled when the class is first loaded. getFunction looks a name up exactly, case included, and
 * returns null for an unknown name. registFunction and addFunction put entries into the same map,
 * so a later registration under an existing name replaces it for every caller.
 */
package com.aldarex.util.formula.function;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the formula functions, keyed by their '@'-prefixed names.
 */
public class FunctionManager {

  /**
   * Registered functions, keyed by function name
   */
  static Map funcs = new HashMap();
  static {
    Length lenFunc = new Length();
    registFunction("@Length", lenFunc);

    StringToBigInteger toBigInteger = new StringToBigInteger();
    registFunction("@StringToBigInteger", toBigInteger);

    StringToDate toDate = new StringToDate();
    registFunction("@StringToDate", toDate);

    StringToDecimal toDecimal = new StringToDecimal();
    registFunction("@StringToDecimal", toDecimal);

    StringToFloat toFloat = new StringToFloat();
    registFunction("@StringToFloat", toFloat);

    StringToInt toInt = new StringToInt();
    registFunction("@StringToInt", toInt);

    SubString subStr = new SubString();
    registFunction("@SubString", subStr);
    ToString toStr = new ToString();

    registFunction("@ToString", toStr);

    // Lookups use the registered string, so this class is reached as @ToChineseCurrencyStr, not by
    // its own class name.
    ToChinessCurrencyStr toChs = new ToChinessCurrencyStr();
    registFunction("@ToChineseCurrencyStr", toChs);

    IndexOfSubString idxOf = new IndexOfSubString();
    registFunction("@IndexOfSubString", idxOf);

    CurrentDate curDate = new CurrentDate();
    registFunction("@CurrentDate", curDate);

    IsException isException = new IsException();
    registFunction("@IsException", isException);

    IsNull isNull = new IsNull();
    registFunction("@IsNull", isNull);
  }

  private String id = null;

  /**
   * Return function instance from function name
   *
   * @param functionName
   * @return Function
   */
  public static Function getFunction(String functionName) {
    return (Function) funcs.get(functionName);
  }

  /**
   * Regist function instance into Function Manager
   *
   * @param functionName
   * @param function
   */
  public static void registFunction(String functionName, Function function) {
    funcs.put(functionName, function);
  }

  public void addFunction(Function function) {
    String functionName = function.getName();
    // Prefixes '@' only when it is missing, e.g. "Length" becomes "@Length" and replaces the
    // built-in; an empty name throws StringIndexOutOfBoundsException at charAt(0).
    if (functionName.charAt(0) != '@')
    {
      functionName = '@' + functionName;
    }
    funcs.put(functionName, function);
  }

  public void setId(String id) {
    this.id = id;
  }

}
