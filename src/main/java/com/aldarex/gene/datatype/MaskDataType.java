/*
 * Checks text against a configured regular expression and then rebuilds it by walking a mask one
 * character at a time. In the mask, digits mark positions copied from the input, characters in
 * flag mark masked positions, and every other character is a separator. convertFromString and
 * getStringValue share this walk and differ only in whether keepSeparator or showSeparator decides
 * if separators are written. keepFlag decides whether a flag position writes the flag itself or
 * the input character. setRegExp must be called before any validation, because regExp starts as
 * null.
 */
package com.aldarex.gene.datatype;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 掩码数据类型, 每一种数据类型对应一个实例.
 * 
 */
public class MaskDataType extends GENEDataType {
  /**
   * 规则表达式.
   */
  String regExp = null;
  /**
   * 掩码.
   */
  String mask = null;
  /**
   * showSeparator controls separators in the getStringValue output; keepSeparator controls them in
   * the convertFromString output.
   */
  boolean showSeparator = true;
  boolean keepSeparator = true;
  /**
   * 是否保留掩码符号.
   */
  boolean keepFlag = true;
  /**
   * This is the default mask symbol; checkFlag treats each character of this string as a flag.
   */
  String flag = "*";

  /**
   * 从String值转换成为java对象值.
   * 
   * @param strValue
   *          String
   * @param locale
   *          Locale
   * @return Object
   * @throws InvalidDataException
   *           异常
   */
  public Object convertFromString(String strValue, Locale locale)
      throws InvalidDataException {
    strValue = strValue.trim();
    // The regExp match is the only length check, so regExp must admit at least as many characters
    // as the walk below reads; otherwise charAt throws StringIndexOutOfBoundsException.
    validateStringValue(strValue);
    StringBuffer result = new StringBuffer(strValue.length());
    if (mask != null) {
      int idx = 0;
      for (int i = 0; i < mask.length(); i++) {
        char c = mask.charAt(i);
        // Mask digits copy the next input character, and so do flag positions when keepFlag is
        // false. When keepFlag is true, the flag itself is written and the input character at that
        // position is skipped.
        if ((c >= '0' && c <= '9') || (checkFlag(c) && !keepFlag)) {
          result.append(strValue.charAt(idx));
          idx++;
        } else {
          if (checkFlag(c) && keepFlag) {
            result.append(String.valueOf(c));
            idx++;
          } else {
            if (keepSeparator) {
              result.append(String.valueOf(c));
            }
            // The input may include or omit separators, because idx moves past the input character
            // only when it is neither a digit nor a flag. With mask "999-9999", both "1234567" and
            // "123-4567" give "123-4567", or "1234567" when keepSeparator is false.
            c = strValue.charAt(idx);
            if (c >= '0' && c <= '9' || checkFlag(c)) {
            } else {
              idx++;
            }
          }
        }
      }

    } else {
      // When no mask is set, the trimmed text is returned unchanged.
      result.append(strValue);
    }
    return result.toString();
  }

  /**
   * 将Object转换为String值.
   * 
   * @param value
   *          object
   * @param locale
   *          Locale
   * @return String
   */
  public String getStringValue(Object value, Locale locale) {
    String strValue = value.toString();
    strValue = strValue.trim();

    if (mask != null) {
      StringBuffer result = new StringBuffer(mask.length());
      char maskChar = flag.charAt(0);
      int idx = 0;
      for (int i = 0; i < mask.length(); i++) {
        char c = mask.charAt(i);
        if ((c >= '0' && c <= '9') || (checkFlag(c) && !keepFlag)) {
          result.append(strValue.charAt(idx));
          idx++;
        } else {
          if (checkFlag(c) && keepFlag) {
            result.append(String.valueOf(c));
            idx++;
          } else {
            // This is the same walk as in convertFromString, except that separators follow
            // showSeparator, so the stored form and the displayed form can differ.
            if (showSeparator) {
              result.append(String.valueOf(c));
            }
            c = strValue.charAt(idx);
            if (c >= '0' && c <= '9' || checkFlag(c)) {
            } else {
              idx++;
            }
          }
        }
      }

      return result.toString();
    }

    return strValue;
  }

  /**
   * 校验字符串是否符合格式规则.
   * 
   * @param value
   *          String
   * @return true:合法 flase:非法
   * @throws InvalidDataException
   *           异常
   */
  public boolean validateStringValue(String value) throws InvalidDataException {
    value = value.trim();

    // The pattern is compiled again on every call, and matches() requires the whole trimmed value
    // to fit it.
    Pattern pattern = Pattern.compile(regExp);
    Matcher matcher = pattern.matcher(value);
    if (!matcher.matches()) {
      throw new InvalidDataException("formatError!The correct format is \""
          + mask + "\".");
    }

    // When keepFlag is false, the input must not contain flag as a substring, since flag positions
    // then take real input characters.
    if (!keepFlag) {
      if (value.indexOf(flag) != -1) {
        throw new InvalidDataException("formatError!The input should not"
            + " contains \"" + flag + "\" while keepFlag is false!");
      }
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
   * @return true:合法 false:非法
   * @throws InvalidDataException
   *           异常
   */
  public boolean validateStringValue(String value, Locale locale)
      throws InvalidDataException {
    value = value.trim();

    Pattern pattern = Pattern.compile(regExp);
    Matcher matcher = pattern.matcher(value);
    if (!matcher.matches()) {
      throw new InvalidDataException("formatError!The correct format is \""
          + mask + "\".");
    }

    if (!keepFlag) {
      if (value.indexOf(flag) != -1) {
        throw new InvalidDataException("formatError!The input should not"
            + " contains \"" + flag + "\" while keepFlag is false!");
      }
    }

    return true;
  }

  /**
   * 判断掩码.
   * 
   * @param c
   *          char
   * @return true:flag false:not flag
   */
  private boolean checkFlag(char c) {
    // For a non-empty flag, this returns true exactly when c is one of flag's characters.
    for (int i = 0; i < flag.length(); i++) {
      if (flag.indexOf(c) == -1) {
        return false;
      }
    }
    return true;
  }

  /**
   * 返回对应Format.
   * 
   * @return Format
   */
  public String getFormat() {
    return mask;
  }

  /**
   * 返回最大范围.
   * 
   * @return 范围
   */
  public String getMax() {
    // The result is the mask length as descriptive text, so mask must be set before this is
    // called.
    return String.valueOf(mask.length()) + "个字符";
  }

  /**
   * 返回最小范围.
   * 
   * @return 范围
   */
  public String getMin() {
    return "0个字符";
  }

  /**
   * 设置规则表达式.
   * 
   * @param str
   *          String
   */
  public void setRegExp(String str) {
    // The argument must be non-null, because it is trimmed before it is stored; setMask behaves
    // the same way.
    str = str.trim();
    regExp = str;
  }

  /**
   * 设置掩码.
   * 
   * @param str
   *          String
   */
  public void setMask(String str) {
    str = str.trim();
    mask = str;
  }

  /**
   * 设置保留分割符.
   * 
   * @param value
   *          boolean
   */
  public void setKeepSeparator(boolean value) {
    keepSeparator = value;
  }

  /**
   * 设置显示分割符.
   * 
   * @param value
   *          boolean
   */
  public void setShowSeparator(boolean value) {
    showSeparator = value;
  }

  /**
   * 设置是否保留掩码符号.
   * 
   * @param value
   *          boolean
   */
  public void setKeepFlag(boolean value) {
    keepFlag = value;
  }

  /**
   * 设置掩码符号.
   * 
   * @param value
   *          String
   */
  public void setFlag(String value) {
    flag = value;
  }

  /**
   * 返回规则表达式.
   * 
   * @return RegExp
   */
  public String getRegExp() {
    return regExp;
  }

  /**
   * 返回掩码.
   * 
   * @return 掩码
   */
  public String getMask() {
    return mask;
  }

  /**
   * 返回保留分割符设置.
   * 
   * @return true:保留 false:not
   */
  public boolean getKeepSeparator() {
    return keepSeparator;
  }

  /**
   * 返回显示分隔符设置.
   * 
   * @return true:显示分割符 false:not
   */
  public boolean getShowSeparator() {
    return showSeparator;
  }

  /**
   * 返回保留掩码符号设置.
   * 
   * @return true:保留 false:not
   */
  public boolean getKeepFlag() {
    return keepFlag;
  }

  /**
   * 返回掩码符号.
   * 
   * @return 掩码符号
   */
  public String getFlag() {
    return flag;
  }

  /**
   * 返回Java对应的数据类型.
   * 
   * @return 数据类型
   */
  public String getJavaTypeName() {
    return "mask";
  }
}
