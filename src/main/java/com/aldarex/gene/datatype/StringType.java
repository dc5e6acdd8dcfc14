/*
 * Models a fixed-width text field. getStringValue pads a value out to length with padChar, and
 * convertFromString validates incoming text and strips that padding back off. Alignment picks the
 * side: "right" puts padding on the left, and any other value puts it on the right. The type code
 * limits content: "9" allows only digits, "A" only uppercase A-Z, and anything else gets no
 * character check, while padChar characters are always allowed. getFormat renders the same code as
 * a mask of length repeated letters.
 */
package com.aldarex.gene.datatype;

import java.util.Locale;

public class StringType extends GENEDataType {
  int length = 15;
  String type = "X";
  String padChar = " ";
  String align = "right";

  public StringType() {
  }

  public Object convertFromString(String strValue, Locale locale) throws InvalidDataException {
    this.validateStringValue(strValue) ;
    int len = 0;
    // Right alignment means padding sits in front, so leading characters found in padChar are
    // counted and dropped, e.g. "   ab" with padChar " " returns "ab"; padChar acts as a set of
    // characters here, not as one unit.
    if ("right".equals(align.toLowerCase())) {
      for (int i=0; i<strValue.length(); i++) {
        char c = strValue.charAt(i);
        if (padChar.indexOf(c) == -1)
          break;
        len++;
      }
      strValue = strValue.substring(len);
    }
    else {
      // Otherwise trailing pad characters are counted from the end and cut, so "ab  " returns
      // "ab".
      for (int i=strValue.length(); i>0; i--) {
        char c = strValue.charAt(i-1);
        if (padChar.indexOf(c) == -1)
          break;
        len++;
      }
      strValue = strValue.substring(0,strValue.length()-len);
    }
    return strValue;
  }

  public String getStringValue(Object value, Locale locale) {
    String strValue = value.toString();
    // Values already at or above length are returned unchanged, never truncated.
    if(strValue.length() < length ) {
      StringBuffer padded = new StringBuffer(length);
      int len = padChar.length();
      if ("right".equals(align.toLowerCase())) {
        // The repeat count uses integer division by padChar's length, so with length 5, value "ab"
        // and padChar "xy" there is one repetition and the result has width 4.
        for (int i=0; i<(length-strValue.length())/len; i++) {
          padded.append(padChar);
        }
        padded.append(strValue);

      }
      else {
        padded.append(strValue);
        for (int i=0; i<(length-strValue.length())/len;i++) {
          padded.append(padChar);
        }
      }
      strValue = padded.toString();
    }
    return strValue;
  }

  public boolean validateStringValue(String value) throws InvalidDataException {
    if(value.length() > length) {
      throw new InvalidDataException(
            "rangeError!The value[" + value + "]'s length is out of " + length + ".");
    }
    if ("9".equals(type)) {
      for (int i=0; i<value.length(); i++) {
        char c = value.charAt(i);
        // Pad characters may appear anywhere in the value, not only at an edge, and still pass the
        // digit check.
        if ((c < '0' || c > '9') && (padChar.indexOf(c) == -1))
          throw new InvalidDataException(
            "formatError!The \"" + value + "\" contains " + c +
            "which is not between \"0\" and \"9\" or [" + padChar + "] while the type is \"9\".");
      }
    }
    else if ("A".equals(type)) {
      for (int i=0; i<value.length(); i++) {
        char c = value.charAt(i);
        if ((c < 'A' || c > 'Z') && (padChar.indexOf(c) == -1))
          throw new InvalidDataException(
            "formatError!The \"" + value + "\" contains " + c +
            "which is not between \"A\" and \"Z\" or [" + padChar + "] while the type is \"A\".");
      }
    }
    return true;
  }

  public boolean validateStringValue(String value, Locale locale) throws InvalidDataException {
    // Same checks as the locale-free overload; the locale is not consulted.
    if(value.length() > length) {
      throw new InvalidDataException(
            "rangeError!The value[" + value + "]'s length is out of " + length + ".");
    }
    if ("9".equals(type)) {
      for (int i=0; i<value.length(); i++) {
        char c = value.charAt(i);
        if ((c < '0' || c > '9') && (padChar.indexOf(c) == -1))
          throw new InvalidDataException(
            "formatError!The \"" + value + "\" contains " + c +
            "which is not between \"0\" and \"9\" or [" + padChar + "] while the type is \"9\".");
      }
    }
    else if ("A".equals(type)) {
      for (int i=0; i<value.length(); i++) {
        char c = value.charAt(i);
        if ((c < 'A' || c > 'Z') && (padChar.indexOf(c) == -1))
          throw new InvalidDataException(
            "formatError!The \"" + value + "\" contains " + c +
            "which is not between \"A\" and \"Z\" or [" + padChar + "] while the type is \"A\".");
      }
    }
    return true;
  }

  public String getFormat(){
    StringBuffer result = new StringBuffer(length);
    if ("9".equals(type)) {
      for (int i=0; i<length; i++) {
        result.append("9");
      }
    }
    else if ("A".equals(type)) {
      for (int i=0; i<length; i++) {
        result.append("A");
      }
    }
    else {
      for (int i=0; i<length; i++) {
        result.append("X");
      }
    }
    return result.toString();
  }

  public String getMax() {
    return String.valueOf(length) + "个字符";
  }

  public String getMin() {
    return "0个字符";
  }

  public void setLength(int len)
  {
    length = len;
  }

  public void setType(String value)
  {
    type = value;
  }
  public void setPadChar(String value)
  {
    padChar = value;
  }
  public void setAlign(String value)
  {
    align = value.toLowerCase();
  }
  public int getLength()
  {
    return length;
  }
  public String getType()
  {
    return type;
  }
  public String getPadChar()
  {
    return padChar;
  }
  public String getAlign()
  {
    return align;
  }

  public String getJavaTypeName() {
    return "string";
  }
}
