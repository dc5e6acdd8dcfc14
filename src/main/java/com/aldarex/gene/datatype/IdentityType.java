package com.aldarex.gene.datatype;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 身份证数据类型, 每一种数据类型对应一个实例.
 * 
 */
public class IdentityType extends GENEDataType {

  /**
   * 从String值转换成为java对象值.
   * 
   * @param strValue 身份证号
   * @param locale Locale
   * @return String strValue
   * @throws InvalidDataException 不合法Identity号码
   */
  public Object convertFromString(String strValue, Locale locale)
      throws InvalidDataException {
    validateStringValue(strValue, locale);
    return strValue;
  }

  /**
   * 获得对应Java数据类型.
   * 
   * @return Java数据类型
   */
  public String getJavaTypeName() {
    return "string";
  }

  /**
   * 获得Java对象的String值.
   * 
   * @param object Java对象
   * @param locale Locale
   */
  public String getStringValue(Object object, Locale locale) {
    if (object == null) {
      return "";
    } else {
      return object.toString();
    }
  }

  /**
   * 校验Identity号码是否合法.
   * 
   * @param strValue
   *          Identity号码
   * @return true 合法Identity号码
   * @throws InvalidDataException 不合法Identity号码
   */
  public boolean validateStringValue(String strValue)
      throws InvalidDataException {
    return validateStringValue(strValue, null);
  }

  /**
   * validateStringValue.
   * 
   * @param strValue String
   * @param locale Locale
   * @return true 合法Identity号码
   * @throws InvalidDataException 不合法Identity号码
   */
  public boolean validateStringValue(String strValue, Locale locale)
      throws InvalidDataException {
    // Null or empty is valid, and convertFromString returns it unchanged. A whitespace-only value
    // is not caught here and fails the length check after trimming.
    if (strValue == null || "".equals(strValue)) {
      return true;
    }

    strValue = strValue.trim();

    if (strValue.length() != 15 && strValue.length() != 18) {
      throw new InvalidDataException("The Identity length must be 15 or 18!");
    }
    // 15位转化为18位
    String subStrValue = null;
    if (strValue.length() == 18) {
      subStrValue = strValue.substring(0, 17);
    } else {
      // A 15-digit number has no century, so "19" is inserted after the first six digits to build
      // the 17-digit body. For example, "110105491231002" becomes "11010519491231002", with birth
      // date 19491231.
      subStrValue = strValue.substring(0, 6) + "19"
          + strValue.substring(6, 15);
    }
    // Only the 17-digit body must be digits; the 18th character is compared with the code table
    // below, ignoring case, so both x and X pass.
    Pattern pattern = Pattern.compile("\\d*");
    Matcher matcher = pattern.matcher(subStrValue);
    if (!matcher.matches()) {
      throw new InvalidDataException("The value of \"" + strValue
          + "\" must match the Identity format!");
    }

    // 获得出生日期进行验证
    String dateStr = subStrValue.substring(6, 14);
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
    // Strict parsing rejects impossible dates such as 19490231 instead of rolling them into March.
    dateformat.setLenient(false);
    try {
      dateformat.parse(dateStr);
    } catch (ParseException e) {
      throw new InvalidDataException("The date be contained in Identity is error!");
    }
    // 18位需要进行末位校验码验证
    if (strValue.length() == 18) {
      // 加权因子与校验码对照表
      int[] wi = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
      String[] verifyCodeList = { "1", "0", "x", "9", "8", "7", "6", "5", "4",
          "3", "2" };

      int totalCode = 0;
      for (int k = 0; k < 17; k++) {
        // The body is already known to be all digits, so parseInt cannot throw. The weighted sum
        // mod 11 is an index from 0 to 10 into verifyCodeList.
        totalCode += (Integer.parseInt(subStrValue.substring(k, k + 1)) * wi[k]);
      }
      String code = verifyCodeList[totalCode % 11];
      if (!code.equalsIgnoreCase(strValue.substring(17))) {
        throw new InvalidDataException("The last verifyCode is error!");
      }
    }
    return true;
  }
}
