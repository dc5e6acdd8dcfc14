/*
 * Converts, validates and formats short values, either as plain digits or through a locale's
 * NumberFormat. Both conversion paths run the matching validateStringValue first, so character and
 * min/max checks reject bad text before the real parse. Every failure surfaces as
 * InvalidDataException, with a "formatError!" or "rangeError!" prefix. The max and min bounds, set
 * through the setters, are read by both validators. The inherited keepStringValue flag decides
 * whether parsed values travel as Short or as String, and getStringValue must see the same flag to
 * read them back.
 */
package com.aldarex.gene.datatype;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class ShortType extends GENEDataType {
  /**
   * Inclusive bounds default to the full short range, so until setMax or setMin narrows them only
   * Short.valueOf's own overflow rejects out-of-range input.
   */
  short max = Short.MAX_VALUE;
  short min = Short.MIN_VALUE;

  public Object convertFromString(String strValue, Locale locale) throws InvalidDataException {
    strValue = strValue.trim();
    Short ret = null;
    if (locale != null) {
      this.validateStringValue(strValue, locale);
      NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
      try {
        // NumberFormat.parse returns a Number whose toString is re-parsed by Short.valueOf, so
        // grouped text such as "1,234" in an English locale becomes 1234.
        ret = Short.valueOf(numberFormat.parse(strValue).toString());
      } catch (NumberFormatException e) {
        throw new InvalidDataException(e.getMessage());
      } catch (ParseException e) {
        throw new InvalidDataException(e.getMessage());
      }
    }
    else {
      this.validateStringValue(strValue) ;
      try {
        ret = Short.valueOf(strValue);
      } catch (NumberFormatException e) {
        throw new InvalidDataException(e.getMessage());
      }
    }
    // With keepStringValue the canonical text is returned, e.g. " 007 " becomes "7".
    if (keepStringValue)
      return ret.toString();
    else
      return ret;
  }

  public String getStringValue(Object value, Locale locale) {
    if (value == null) {
      return "";
    }
    String ret = null;
    if (locale != null) {
      Short number = null;
      // Values produced while keepStringValue is set are Strings, so they are parsed back to Short
      // before locale formatting.
      if (keepStringValue) {
        number = Short.valueOf((String)value);
      }
      else {
        number = (Short) value;
      }
      NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
      ret = numberFormat.format(number);
    }
    else {
      ret = value.toString();
    }
    return ret;
  }

  public boolean validateStringValue(String value) throws InvalidDataException {
    value = value.trim();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Only digits pass, plus a minus sign at index 0: "-12" passes, while "1-2" or "+5" throws a
      // formatError.
      if ((c < '0' || c > '9') && (i != 0 || c != '-')) {
        throw new InvalidDataException(
            "formatError!The \"" + value + "\" contains \"" + c + "\" which is not between 0 and 9.");
      }
    }
    try {
      // Text beyond the short range, such as "40000", fails Short.valueOf and is reported as a
      // formatError rather than a rangeError.
      Short number = Short.valueOf(value);
      if (number.shortValue() > max || number.shortValue() < min) {
        throw new InvalidDataException(
              "rangeError!The value of \"" + value + "\" must be between " +
              this.getMin() + " to " + this.getMax() + ".");
      }
    } catch (NumberFormatException e) {
       throw new InvalidDataException("formatError!" + e.getMessage());
    }
    return true;
  }

  public boolean validateStringValue(String value, Locale locale) throws InvalidDataException {
    value = value.trim();
    DecimalFormatSymbols symbol = new DecimalFormatSymbols(locale);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Besides digits and a leading minus, only the locale's grouping separator is accepted, so a
      // decimal separator in most locales is rejected before parsing.
      if ((c < '0' || c > '9') && (c != symbol.getGroupingSeparator()) && (i!= 0 || c != '-')) {
        throw new InvalidDataException(
            "formatError!The \"" + value + "\" contains \"" + c + "\" which is not between 0 and 9.");
      }
    }
    NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
    try {
      Short number = Short.valueOf(numberFormat.parse(value).toString());
      if (number.shortValue() > max || number.shortValue() < min) {
        throw new InvalidDataException(
              "rangeError!The value of \"" + value + "\" must be between " +
              this.getMin() + " to " + this.getMax() + ".");
      }
    } catch (NumberFormatException e) {
       throw new InvalidDataException("formatError!" + e.getMessage());
    } catch (ParseException e) {
       throw new InvalidDataException("formatError!" + e.getMessage());
    }
    return true;
  }

  public String getFormat() {
    return "99(short类型)";
  }

  public void setMax(short value)
  {
    max = value;
  }
  public void setMin(short value)
  {
    min = value;
  }
  public short getMax()
  {
    return max;
  }
  public short getMin()
  {
    return min;
  }

  public String getJavaTypeName() {
    return "short";
  }
}
