/*
 * Validates and converts long-integer text using the same two modes as the int type, switched on
 * whether a Locale is passed. Plain mode allows only digits and a leading minus and uses
 * Long.valueOf. Locale mode also allows the locale's grouping separator and parses through
 * NumberFormat. convertFromString always validates first and then parses again to build its
 * result, and keepStringValue decides whether that result is a Long or its canonical digit string.
 * getStringValue must receive the same form that convertFromString produced.
 */
package com.aldarex.gene.datatype;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * 长整型数据类型
 * 
 */
public class LongType extends GENEDataType {
  /**
   * 数据范围.
   */
  long max = Long.MAX_VALUE;
  /**
   * These are inclusive limits checked after parsing; by default they span the full long range, so
   * only the parse itself can reject a value.
   */
  long min = Long.MIN_VALUE;

  /**
   * 从String值转换.
   * 
   * @param strValue
   *          String
   * @param locale
   *          Locale
   * @return Java对象
   * @throws InvalidDataException
   *           异常
   */
  public Object convertFromString(String strValue, Locale locale)
      throws InvalidDataException {
    strValue = strValue.trim();
    Long ret = null;

    if (locale != null) {
      // This locale path strips grouping: "12,345" under Locale.US becomes 12345L, or the String
      // "12345" when keepStringValue is set.
      validateStringValue(strValue, locale);
      NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
      try {
        ret = Long.valueOf(numberFormat.parse(strValue).toString());
      } catch (NumberFormatException e) {
        throw new InvalidDataException(e.getMessage());
      } catch (ParseException e) {
        throw new InvalidDataException(e.getMessage());
      }
    } else {
      validateStringValue(strValue);
      try {
        ret = Long.valueOf(strValue);
      } catch (NumberFormatException e) {
        throw new InvalidDataException(e.getMessage());
      }
    }

    if (keepStringValue) {
      return ret.toString();
    }

    return ret;
  }

  /**
   * 将对象转换为String格式值.
   * 
   * @param value
   *          Object
   * @param locale
   *          Locale
   * @return String
   */
  public String getStringValue(Object value, Locale locale) {
    String ret = null;

    if (locale != null) {
      Long number = null;
      if (keepStringValue) {
        // The value must be a String when keepStringValue is set and a Long otherwise; for
        // example, 9876543210L under Locale.US formats as "9,876,543,210".
        number = Long.valueOf((String) value);
      } else {
        number = (Long) value;
      }

      NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
      ret = numberFormat.format(number);

    } else {
      // Without a locale the value must be non-null, and its toString is returned unchanged.
      ret = value.toString();
    }

    return ret;
  }

  /**
   * 校验长整型是否符合格式规则.
   * 
   * @param value
   *          String
   * @return true:合法 flase:非法
   * @throws InvalidDataException
   *           异常
   */
  public boolean validateStringValue(String value) throws InvalidDataException {
    value = value.trim();

    // Only a '-' in the first position may appear among the digits, so "-7" passes and "7-" fails.
    // An empty string passes this loop and is rejected by Long.valueOf.
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c < '0' || c > '9') {
        if (i != 0 || c != '-') {
          throw new InvalidDataException("formatError!The \"" + value
              + "\" contains \"" + c + "\" which is not between 0 and 9.");
        }
      }
    }

    Long number;
    try {
      // "9223372036854775808" is one past Long.MAX_VALUE, so Long.valueOf throws and the value is
      // reported as formatError before the range test is reached.
      number = Long.valueOf(value);
      if (number > max || number < min) {
        throw new InvalidDataException("rangeError!The value of \"" + value
            + "\" must be between " + getMin() + " to " + getMax() + ".");
      }
    } catch (NumberFormatException e) {
      throw new InvalidDataException("formatError!" + e.getMessage());
    }

    return true;
  }

  /**
   * validateStringValue.
   * 
   * @param value
   *          String
   * @param locale
   *          Locale
   * @return true:合法 flase:非法
   * @throws InvalidDataException
   *           异常
   */
  public boolean validateStringValue(String value, Locale locale)
      throws InvalidDataException {
    value = value.trim();

    // locale must be non-null for DecimalFormatSymbols; the caller in this class calls this
    // overload only when it has a locale.
    DecimalFormatSymbols symbol = new DecimalFormatSymbols(locale);

    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c < '0' || c > '9') {
        if (c != symbol.getGroupingSeparator()) {
          if (i != 0 || c != '-') {
            throw new InvalidDataException("formatError!The \"" + value
                + "\" contains \"" + c + "\" which is not between 0 and 9.");
          }
        }
      }
    }

    Long number;
    NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);

    try {
      // For text beyond the long range, NumberFormat returns a Double whose toString is not plain
      // digits, so Long.valueOf throws and the value is reported as formatError.
      number = Long.valueOf(numberFormat.parse(value).toString());
      if (number > max || number < min) {
        throw new InvalidDataException("rangeError!The value of \"" + value
            + "\" must be between " + getMin() + " to " + getMax() + ".");
      }
    } catch (NumberFormatException e) {
      throw new InvalidDataException("formatError!" + e.getMessage());
    } catch (ParseException e) {
      throw new InvalidDataException("formatError!" + e.getMessage());
    }

    return true;
  }

  /***
   * 返回对应格式.
   * 
   * @return 格式
   */
  public String getFormat() {
    return "99(long类型)";
  }

  /**
   * 设置最大值.
   * 
   * @param value
   *          long
   */
  public void setMax(long value) {
    max = value;
  }

  /**
   * 设置最小值.
   * 
   * @param value
   *          long
   */
  public void setMin(long value) {
    min = value;
  }

  /**
   * 返回最大值.
   * 
   * @return 最大值
   */
  public long getMax() {
    return max;
  }

  /**
   * 返回最小值.
   * 
   * @return 最小值
   */
  public long getMin() {
    return min;
  }

  /**
   * 返回Java对应类型.
   * 
   * @return Java类型
   */
  public String getJavaTypeName() {
    return "long";
  }
}
