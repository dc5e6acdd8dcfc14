/*
 * Validates and converts integer text in one of two modes, chosen by whether a Locale is given.
 * With no locale, only ASCII digits and a leading minus are accepted and Integer.valueOf parses
 * the text. With a locale, the locale's grouping separator is also allowed and NumberFormat parses
 * the text. Both modes then check the inclusive [min, max] range, and convertFromString runs the
 * matching validateStringValue before doing its own parse. When keepStringValue is set,
 * convertFromString returns the canonical digits as a String, and getStringValue must then be
 * given that String instead of an Integer.
 */
package com.aldarex.gene.datatype;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * 整型数据类型, 每一种数据类型对应一个实例.
 * 
 */
public class IntegerType extends GENEDataType {
  /**
   * 数据范围.
   */
  int max = Integer.MAX_VALUE;
  /**
   * Both bounds are inclusive and default to the whole int range; the two validateStringValue
   * overloads compare the parsed value against them.
   */
  int min = Integer.MIN_VALUE;

  /**
   * 从String值转换成为java对象值.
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
    // strValue must be non-null, because it is trimmed before either mode runs.
    strValue = strValue.trim();
    Integer ret = null;
    if (locale != null) {
      validateStringValue(strValue, locale);
      NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
      try {
        // With Locale.US, "1,234" passes validation and NumberFormat yields 1234, so the result is
        // 1234. With keepStringValue set, the result is the String "1234", so the grouping is
        // dropped.
        ret = Integer.valueOf(numberFormat.parse(strValue).toString());
      } catch (NumberFormatException e) {
        throw new InvalidDataException(e.getMessage());
      } catch (ParseException e) {
        throw new InvalidDataException(e.getMessage());
      }
    } else {
      validateStringValue(strValue);
      try {
        ret = Integer.valueOf(strValue);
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
      Integer number = null;
      if (keepStringValue) {
        // With keepStringValue set, the value is expected to be the String that convertFromString
        // returned, and it is parsed back here; otherwise the value must be an Integer. For
        // example, 1234567 with Locale.US formats as "1,234,567".
        number = Integer.valueOf((String) value);
      } else {
        number = (Integer) value;
      }
      NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
      ret = numberFormat.format(number);

    } else {
      ret = value.toString();
    }

    return ret;
  }

  /**
   * 校验整数类型是否符合格式规则.
   * 
   * @param value
   *          String
   * @return true:合法 flase:非法
   * @throws InvalidDataException
   *           异常
   */
  public boolean validateStringValue(String value) throws InvalidDataException {
    value = value.trim();

    // Any non-digit fails except a '-' at index 0: "-12" passes, while "1-2" and "+5" fail. An
    // empty string or a lone "-" passes this loop and is then rejected by Integer.valueOf.
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c < '0' || c > '9') {
        if (i != 0 || c != '-') {
          throw new InvalidDataException("formatError!The \"" + value
              + "\" contains \"" + c + "\" which is not between 0 and 9.");
        }
      }
    }

    Integer number;
    try {
      // Text outside the int range, such as "3000000000", makes Integer.valueOf throw, so it is
      // reported as formatError and not as rangeError.
      number = Integer.valueOf(value);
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
    // locale must be non-null here; convertFromString calls this overload only when it has a
    // locale.
    DecimalFormatSymbols symbol = new DecimalFormatSymbols(locale);

    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c < '0' || c > '9') {
        // The grouping separator is accepted at any position but the decimal separator is not, so
        // "1.5" under Locale.US fails in this loop.
        if (c != symbol.getGroupingSeparator()) {
          if (i != 0 || c != '-') {
            throw new InvalidDataException("formatError!The \"" + value
                + "\" contains \"" + c + "\" which is not between 0 and 9.");
          }
        }
      }
    }

    Integer number;
    NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);

    try {
      // The parsed Number is turned back into text and read by Integer.valueOf, so 3,000,000,000
      // under Locale.US is reported as formatError.
      number = Integer.valueOf(numberFormat.parse(value).toString());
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

  /**
   * 返回对应格式.
   * 
   * @return 格式
   */
  public String getFormat() {
    return "99(int类型)";
  }

  /**
   * 设置范围最大值.
   * 
   * @param value
   *          int
   */
  public void setMax(int value) {
    max = value;
  }

  /**
   * 设置范围最小值.
   * 
   * @param value
   *          int
   */
  public void setMin(int value) {
    min = value;
  }

  /**
   * 返回范围最大值.
   * 
   * @return Max
   */
  public int getMax() {
    return max;
  }

  /**
   * 返回范围最小值.
   * 
   * @return Min
   */
  public int getMin() {
    return min;
  }

  /**
   * 返回Java对应数据类型.
   * 
   * @return Java类型
   */
  public String getJavaTypeName() {
    return "int";
  }
}
