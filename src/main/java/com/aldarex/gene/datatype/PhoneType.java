/*
 * Validates phone-number text against phoneFormat and converts it to the trimmed String;
 * getStringValue maps null to an empty string. The default pattern allows three or four digits, an
 * optional hyphen, and then three to eight digits. The locale is ignored throughout, and the
 * one-argument validateStringValue simply passes null to the two-argument overload.
 */
package com.aldarex.gene.datatype;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneType extends GENEDataType {
  //电话格式的正则表达式
  protected String phoneFormat = "\\d{3,4}\\-?\\d{3,8}";

  @Override
  public Object convertFromString(String strValue, Locale locale)
      throws InvalidDataException {

    // The empty test runs before trimming, so "  " is not treated as empty and fails the pattern.
    if (strValue == null || "".equals(strValue)) {
      return null;
    }

    strValue = strValue.trim();

    Pattern pattern = Pattern.compile(phoneFormat);
    // The whole trimmed string must match, so "02112345678" passes as 4+7 digits while "021-12"
    // fails because the last group needs three digits.
    Matcher matcher = pattern.matcher(strValue);
    if (!matcher.matches()) {
      throw new InvalidDataException("The value[" + strValue
              + "] must match the phone format!");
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
  public boolean validateStringValue(String strValue)
      throws InvalidDataException {
    return validateStringValue(strValue, null);
  }

  @Override
  public boolean validateStringValue(String value, Locale locale)
      throws InvalidDataException {
    if (value == null || "".equals(value)) {
      return true;
    }

    value = value.trim();

    Pattern pattern = Pattern.compile(phoneFormat);
    Matcher matcher = pattern.matcher(value);
    if (!matcher.matches()) {
      throw new InvalidDataException("The value[" + value
              + "] must match the phone format!");
    }

    return true;
  }

  public String getPhoneFormat() {
    return phoneFormat;
  }

  public void setPhoneFormat(String phoneFormat) {
    // A replacement pattern affects both conversion and validation and must be non-null, because
    // Pattern.compile rejects null.
    this.phoneFormat = phoneFormat;
  }
}
