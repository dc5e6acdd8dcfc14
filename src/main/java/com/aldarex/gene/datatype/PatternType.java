/*
 * Accepts text that fully matches a configurable regular expression and returns the trimmed text
 * unchanged as a String. By default the expression requires three or four digits, an optional
 * hyphen, and then three to eight digits. The locale argument is never used.
 */
package com.aldarex.gene.datatype;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternType extends GENEDataType {
  //默认的正则表达式
  protected String regFormat = "\\d{3,4}\\-?\\d{3,8}";

  @Override
  public Object convertFromString(String strValue, Locale locale)
      throws InvalidDataException {
    // Only null or exactly empty text converts to null; whitespace-only text is trimmed to empty
    // and then fails the default pattern.
    if (strValue == null || "".equals(strValue)) {
      return null;
    }

    strValue = strValue.trim();

    // For example, "010-12345678" matches as 010, then a hyphen, then 12345678, while "12-345"
    // fails because the first group needs at least three digits.
    Pattern pattern = Pattern.compile(regFormat);
    Matcher matcher = pattern.matcher(strValue);
    if (!matcher.matches()) {
      throw new InvalidDataException("The value[" + strValue
              + "] must match the format["+regFormat+"]!");
    }

    return strValue;
  }

  @Override
  public String getJavaTypeName() {
    return "string";
  }

  @Override
  public String getStringValue(Object object, Locale locale) {
    if (object == null) {
      return "";
    } else {
      return object.toString();
    }
  }

  @Override
  public boolean validateStringValue(String strValue) throws InvalidDataException {
    return validateStringValue(strValue, null);
  }

  @Override
  public boolean validateStringValue(String value, Locale locale) throws InvalidDataException {
    // Null or empty text counts as valid, which matches the null result that convertFromString
    // gives for such text.
    if (value == null || "".equals(value)) {
      return true;
    }

    value = value.trim();

    Pattern pattern = Pattern.compile(regFormat);
    Matcher matcher = pattern.matcher(value);
    if (!matcher.matches()) {
      throw new InvalidDataException("The value[" + value
              + "] must match the phone format!");
    }

    return true;
  }

  public String getRegFormat() {
    return regFormat;
  }

  public void setRegFormat(String regFormat) {
    this.regFormat = regFormat;
  }
}
