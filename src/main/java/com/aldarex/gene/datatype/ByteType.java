/*
 * Validates, converts and formats byte values. Both validators first accept only ASCII digits with
 * an optional leading minus, then parse and compare against min and max. convertFromString trims,
 * runs the matching validator and parses again, returning a Byte or, with keepStringValue, its
 * decimal string. getStringValue goes the other way and uses locale number formatting only when a
 * locale is given.
 */
package com.aldarex.gene.datatype;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * 本类是字节类型
 */
public class ByteType extends GENEDataType {
	// 范围
	byte max = 127;
	/**
	 * These bounds default to the whole byte range, so the rangeError branches only fire after
	 * setMin or setMax narrow them.
	 */
	byte min = -128;

	/**
	 * 描述：将一个字符串转成此数据类型
	 * @param strValue String 源字符串
	 * @param locale Locale
	 * @return Object
	 */
	public Object convertFromString(String strValue, Locale locale)
			throws InvalidDataException {
		// 格式验证
		strValue = strValue.trim();
		Byte ret = null;
		// Validation comes first so bad text gets its formatError or rangeError message; the parse
		// below repeats that work.
		if (locale != null) {
			validateStringValue(strValue, locale);

			NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
			try {
				// For plain digits NumberFormat.parse gives a Long, whose string Byte.valueOf
				// reads, so "-12" yields Byte -12.
				ret = Byte.valueOf(numberFormat.parse(strValue).toString());
			} catch (ParseException e) {
				throw new InvalidDataException(e.getMessage());
			} catch (NumberFormatException e) {
				throw new InvalidDataException(e.getMessage());
			}
		} else {
			validateStringValue(strValue);

			try {
				ret = Byte.valueOf(strValue);
			} catch (NumberFormatException e) {
				throw new InvalidDataException(e.getMessage());
			}
		}

		// With the inherited keepStringValue, " 007 " comes back as "7", since leading zeros
		// vanish in the round trip.
		if (keepStringValue) {
			return String.valueOf(ret.byteValue());
		} else {
			return ret;
		}
	}

	/**
	 *
	 * @param value Object
	 * @param locale Locale
	 * @return String
	 */
	public String getStringValue(Object value, Locale locale) {
		String ret = null;
		if (locale != null) {
			Byte number = null;
			// With keepStringValue the stored value is a String and is re-parsed. Without a
			// locale, a Byte or a kept String is shown as it is.
			if (keepStringValue) {
				number = Byte.valueOf((String) value);
			} else {
				number = (Byte) value;
			}
			// 带Locale的数字格式
			NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
			ret = numberFormat.format(number);
		} else {
			ret = value.toString();
		}
		return ret;
	}

	/**
	 * 描述：
	 * @param value String
	 * @return boolean
	 */
	public boolean validateStringValue(String value) throws InvalidDataException {
		value = value.trim();
		// 首先验证是否0～9
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// A minus is allowed only at index 0, so '+', a decimal point or a grouping mark fails
			// here; an empty string passes this loop and is rejected by Byte.valueOf.
			if (('0' > c || c > '9') && !(i == 0 && c == '-'))
				throw new InvalidDataException("formatError!The \"" + value
						+ "\" contains \"" + c + "\" which is not between 0 and 9.");
		}
		// 验证数值
		try {
			// Text outside -128..127, such as "200", makes Byte.valueOf throw, so it is reported
			// as formatError, not rangeError.
			Byte number = Byte.valueOf(value);
			if (number > max || number < min) {
				throw new InvalidDataException(
						"rangeError!The value of \"" + value
								+ "\" must be between " + getMin() + " to "
								+ getMax() + ".");
			}
		} catch (NumberFormatException e) {
			throw new InvalidDataException("formatError!" + e.getMessage());
		}
		return true;
	}

	/**
	 * 描述：
	 * @param value String
	 * @param locale Locale
	 * @return boolean
	 */
	public boolean validateStringValue(String value, Locale locale)
			throws InvalidDataException {
		value = value.trim();
		// 首先验证是否0～9
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (('0' > c || c > '9') && !(i == 0 && c == '-'))
				throw new InvalidDataException("formatError!The \"" + value
						+ "\" contains \"" + c + "\" which is not between 0 and 9.");
		}

		// The digit loop has already ruled out separators, so this parser only ever sees plain
		// integers.
		NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
		try {
			Byte number = Byte.valueOf(numberFormat.parse(value).toString());
			if (number > max || number < min) {
				throw new InvalidDataException(
						"rangeError!The value of \"" + value
								+ "\" must be between " + getMin() + " to "
								+ getMax() + ".");
			}
		} catch (ParseException e) {
			throw new InvalidDataException("formatError!" + e.getMessage());
		} catch (NumberFormatException e) {
			throw new InvalidDataException("formatError!" + e.getMessage());
		}
		return true;
	}

	/**
	 * 描述：得到形式如99或-9的字节类型
	 * @return String
	 */
	public String getFormat(){
		return "99(byte类型)";
	}

	public void setMax(byte value) {
		max = value;
	}

	public void setMin(byte value) {
		min = value;
	}

	public byte getMax() {
		return max;
	}

	public byte getMin() {
		return min;
	}

	/**
	 * 返回Java的打包类的类型名称
	 * @return String
	 */
	public String getJavaTypeName(){
		return "byte";
	}
}
