/*
 * Validates, converts and formats fixed-point amounts held as BigDecimal, or as their string form
 * when keepStringValue is set. convertFromString first runs validateStringValue, the locale-aware
 * one when a locale is passed. That checks characters, separators, precision, scale and the
 * min/max bounds. It then strips non-digits and rescales by showDot and keepDot. getStringValue
 * reverses this, so both directions depend on the same flags: with showDot off and keepDot on,
 * "1234" is stored as 12.34 and printed back as "1234".
 */
package com.aldarex.gene.datatype;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * 本类是一个金额类型,但只是10进制的数字，不能用科学计数法
 * 注意:由于java本身的实现方法的问题,不能把double/float纳入此范围
 */
public class CurrencyType extends GENEDataType {
	// 精度，默认位数是15
	int precision = 15;
	//　范围,默认是小数点在后2位
	int scale = 2;
	// 是否在字符串中显示小数点和隐含的小数部分
	boolean showDot = true;
	// 是否在内部使用带小数点的数字
	boolean keepDot = true;
	// 是否显示货币符号,如￥,$等
	boolean showSymbol = false;

	/**
	 * Compared as doubles; the defaults reject no finite amount, so range errors need setMin or
	 * setMax.
	 */
	double min = -Double.MAX_VALUE;
	double max = Double.MAX_VALUE;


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
		BigDecimal value = null;
		// Validation runs before any rewriting, so the filter below only sees accepted text and
		// can simply drop grouping separators and symbol characters.
		if (locale != null) {
			validateStringValue(strValue, locale);
		} else {
			validateStringValue(strValue);
		}
		char decimalSeparator='.';
		if (locale !=null){
			DecimalFormatSymbols symbol = new DecimalFormatSymbols(locale);
			decimalSeparator=symbol.getDecimalSeparator();
		}
		// 只保留0～9和小数点. The locale's separator is kept as '.', the only one BigDecimal reads.
		StringBuffer digits = new StringBuffer(strValue.length());
		for (int i = 0; i < strValue.length(); i++) {
			char c = strValue.charAt(i);
			if (('0' <= c && c <= '9') || c==decimalSeparator) {
				//字符型的数字被选中了
				digits.append(c == decimalSeparator ? '.' : c);
			}
		}
		strValue = digits.toString();
		// With ',' as the locale's decimal separator and '.' for grouping, "1.234,5" reaches here
		// as "1234.5".
		value = new BigDecimal(strValue);
		// 以上是格式相关的检查


		// 以下是根据有关参数来调整传入的数值
		if (showDot && keepDot) {
			// 值：带小数点==》带小数点,默认的状态
			BigDecimal one = new BigDecimal("1");
			// Dividing by one with ROUND_DOWN sets exactly scale decimals: 12.3 becomes 12.30, 12
			// becomes 12.00, 12.345 would become 12.34.
			value = value.divide(one, scale, BigDecimal.ROUND_DOWN);
		} else if (showDot && !keepDot) {
			// 值：带小数点==》不带小数点
			// 只需要把小数点向右移动Scale个位数即可
			value = value.movePointRight(scale);
		} else if (!showDot && keepDot) {
			// 值：不带小数点==》带小数点
			// 只需要把小数点向左移动Scale个位数即可
			value = value.movePointLeft(scale);
		}

		// 根据KeepStringValue判断返回什么类型
		if (keepStringValue) {
			// This string, such as "12.30", is a form getStringValue accepts back.
			return value.toString();
		} else {
			return value;
		}
	}

	/**
	 * 描述：
	 * @param value Object
	 * @param locale Locale
	 * @return String
	 */
	public String getStringValue(Object value, Locale locale) {
		// Reverse of convertFromString. value may be a BigDecimal or its string form, whose '.'
		// becomes the locale's separator. With scale 2, showDot and keepDot, 1234567.5 prints as
		// "1,234,567.50".
		String strValue = value.toString();
		// Without a locale the symbol, decimal and grouping characters default to '￥', '.' and
		// ','.
		String currencySymbol = "￥";
		char decimalSeparator = '.';
		char groupSeparator = ',';
		boolean hasMinus=false;
		if (locale != null) {
			DecimalFormatSymbols symbol = new DecimalFormatSymbols(locale);
			currencySymbol = symbol.getCurrencySymbol();
			decimalSeparator = symbol.getDecimalSeparator();

			groupSeparator = symbol.getGroupingSeparator();
		}

		// 1、进行格式化的输入strValue=0000001..
		// 先选出数字和点
		StringBuffer digits = new StringBuffer(strValue.length());
		for (int i = 0; i < strValue.length(); i++) {
			char c = strValue.charAt(i);

			// Only digits, a dot and a leading minus matter; other characters are skipped, and
			// with keepDot off the dot is skipped too, so 12.34 is read as 1234.
			if ('0' <= c && c <= '9') {
				//字符型的数字被选中了
				digits.append(c);
			} else if (c == '.' && keepDot) {
				// A dot at the start, or right after the minus, gets a leading 0, so ".5" reads as
				// "0.5".
				if ( (i==0 || (i==1 && hasMinus) )){
					digits.append("0");
				}
				digits.append(decimalSeparator);
			} else if (i==0 && c=='-') { 
				// The minus is held aside and added after grouping, so no group separator follows
				// it.
				hasMinus=true;
			}
		}
		// 2、如果带参数为keepDot此时一定要有带小数点的数字
		strValue = digits.toString();
		// Example: with scale 2, 7 becomes "7.00" before splitting.
		if (keepDot && strValue.indexOf(decimalSeparator) == -1) {
			digits.append(decimalSeparator);
			for (int i = 0; i < scale; i++) {
				digits.append('0');
			}
		}

		// 3、取得头和尾的数字
		strValue = digits.toString();
		// A value without a dot gets leading zeros up to scale + 1 digits, so 5 prints as "0.05".
		while (!keepDot && strValue.length() <= scale) {
			strValue = "0" + strValue;
		}
		int idx = strValue.indexOf(decimalSeparator);
		String head = null;
		StringBuffer tail = new StringBuffer(scale);
		int len = 0;

		if (showDot && keepDot) {
			// 状态：有小数点, 有内部表示
			// 1.1 如果有小数点,把整数和小数部分分开
			if (idx != -1) {
				//分成头和尾,尾部带小数点
				head = strValue.substring(0, idx);
				// The tail keeps its separator, so len counts fraction digits only; a tail longer
				// than scale is neither padded nor cut.
				tail.append(strValue.substring(idx));
			} else {
				head = strValue;
				tail.append(decimalSeparator);
			}
			// 1.2处理尾数
			len = tail.length() - 1;
			//小数部分不足scale位时补0,注意,点占一位
			if (len <= scale) {
				// 有可能比scale小,但是没关系
				for (int i = 0; i < scale - len; i++) {
					tail.append("0");
				}
			}
		} else if (!showDot && keepDot) {
			// 状态：无小数点,　有内部表示
			// 2.1 如果有小数点,把整数和小数部分分开
			if (idx != -1) {
				//分成头和尾
				head = strValue.substring(0, idx);
				tail.append(strValue.substring(idx + 1));
			} else {
				head = strValue;
			}
			// 2.2处理尾数
			len = tail.length();

			//小数部分不足scale位时补0
			if (len <= scale) {
				// 有可能比scale小,但是没关系
				for (int i = 0; i < scale - len; i++) {
					tail.append("0");
				}
			}
		} else if (showDot && !keepDot) {
			// 状态：有小数点, 没有内部表示
			head = strValue.substring(0, strValue.length() - scale);
			// The digits are already scaled: the last scale digits form the fraction, so 1234
			// prints as "12.34", and the earlier zero padding keeps head non-empty.
			tail.append(decimalSeparator);
			tail.append(strValue.substring(strValue.length() - scale));
		} else { //状态：无小数点, 无内部表示
			head = strValue.substring(0, strValue.length() - scale);
			tail.append(strValue.substring(strValue.length() - scale));
		}
		// 4、处理头上的分组
		idx = head.length();
		String valueStr = null;
		if (!showDot) {
			//没有分组
			valueStr = head + tail.toString();
		} else {
			valueStr = tail.toString();
			int i = 0;
			// Groups of three come off the right of head; the first joins the tail directly, later
			// ones take groupSeparator, so head "1234567" builds "567", "234,567", then
			// "1,234,567".
			for (i = 0; i < head.length() / 3; i++) {
				String aStr = head.substring(idx - 3, idx);
				if (i == 0) {
					valueStr = aStr + valueStr;
				} else {
					valueStr = aStr + groupSeparator + valueStr;
				}
				idx -= 3;
			}
			// When head has fewer than three digits, i stays 0 and they attach to the tail without
			// a group separator.
			if (idx != 0) {
				String aStr = head.substring(0, idx);
				if (i == 0) {
					valueStr = aStr + valueStr;
				} else {
					valueStr = aStr + groupSeparator + valueStr;
				}
			}
		}
		//如果有负号的话，要在１、２、３、４处理完后加上
		if(hasMinus) valueStr = "-" + valueStr;

		//5、处理头上的符号
		if (showSymbol) {
			// The symbol goes before the minus: -5 with showSymbol and no locale gives "￥-5.00".
			strValue = currencySymbol + valueStr;
		} else {
			strValue=valueStr;
		}

		return strValue;
	}

	/**
	 * 描述：只验证数字和小数点，返回true或异常
	 * @param value String
	 * @return boolean
	 */
	public boolean validateStringValue(String value)
			throws InvalidDataException {
		// 格式检查
		value = value.trim();
		int idx = value.indexOf(".");
		// 0. 基本检查
		if (idx != -1) {
			if (idx != value.lastIndexOf(".")) {
				throw new InvalidDataException("formatError!There is more than one dot.");
			}
			//不显示小数点时不允许有小数点
			if (!showDot) {
				throw new InvalidDataException("formatError!There should not be a dot while showDot is false.");
			}
			//检查小数的位数
			String tail = value.substring(idx+1);
			// With scale 2, "1.234" fails here as a rangeError before any character check.
			if (tail.length() > scale) {
				throw new InvalidDataException("rangeError!The scale[+" +tail.length()+"] is out of "+scale+".");
			}
		}

		StringBuffer strValue = new StringBuffer(value.length());
		// 1. 检查是否有多余的字符
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (('0' <= c && c <= '9') || c == '.') {
				strValue.append(c); continue;
			}
			// Commas pass at any position, '￥' only first and with showSymbol; a minus sign or
			// letter is rejected.
			if (c == ',' || (c == '￥' && i == 0 && showSymbol)) {
				continue;
			}
			throw new InvalidDataException("formatError!The \"" + value +
					"\" should not contains \"" + c + "\".");
		}
		// 2. 检查有效的数字的大小是否正确
		idx = strValue.indexOf(".");

		// Precision counts digits without commas. With showDot, scale digits are reserved for the
		// fraction, so defaults 15 and 2 allow 13 integer digits; with showDot off all 15 form the
		// whole number.
		if (idx == -1) {
			if (!showDot && strValue.length() > precision) {
				throw new InvalidDataException("formatError!The precision[" +
						strValue.length() + "] is out of " + precision + ".");
			} else if (showDot && strValue.length() > (precision - scale)) {
				throw new InvalidDataException("formatError!The precision[" +
						(strValue.length() + scale) + "] is out of " + precision + ".");
			}
		} else if (idx != -1 && precision < (idx + scale)) {
			// 1.5如果有小数点分成两段
			//(前段的长度+scale) < precision
			throw new InvalidDataException("formatError!The precision[" +
					(idx + scale) + "] is out of " + precision + ".");
		}

		// 3.范围验证
		BigDecimal amount = new BigDecimal(strValue.toString());
		if (amount.doubleValue() > max || amount.doubleValue() < min) {
			throw new InvalidDataException(
					"rangeError!The value of \"" + value + "\" must be between"
					+ getMin() + " to " + getMax() + ".");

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
		BigDecimal amount = null;
		DecimalFormatSymbols symbol = new DecimalFormatSymbols(locale);

		// 0. 基本检查
		StringBuffer strValue = new StringBuffer(value.length());

		// 1. 检查是否有多余的字符
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Digits and the locale decimal separator are kept. The grouping separator is skipped
			// anywhere; currency symbol characters are skipped only within the symbol's length
			// from the start and with showSymbol. Anything else, a minus included, is rejected.
			if (('0' <= c && c <= '9') || c == symbol.getDecimalSeparator()) {
				strValue.append(c);
			} else if ((!(symbol.getCurrencySymbol().indexOf(c) == -1 ||
					i >= symbol.getCurrencySymbol().length() || !showSymbol ) ) ||
					( c == symbol.getGroupingSeparator() )) {
				continue;
			} else {
				throw new InvalidDataException("formatError!The \"" + value +
						"\" should not contains \"" + c + "\".");
			}

		}

		// 2. 检查有效的数字的大小是否正确
		// 1.3 检查小数点是否只有一个
		int idx = strValue.toString().indexOf(symbol.getDecimalSeparator());
		// One check rejects both a second separator and any separator while showDot is off.
		if (idx != -1 && (!showDot ||
				idx != strValue.toString().lastIndexOf(symbol.getDecimalSeparator()))) {
			throw new InvalidDataException("formatError!There is more than one dot.");
		}

		// 1.4 "小数点左边的precision"
		// 和scale不能比precision大
		if ( (idx != -1) && (idx > precision - scale)) {
			// strValue holds only digits and separators, so idx counts integer digits; with
			// defaults, more than 13 fail.
			throw new InvalidDataException("formatError!The precision[" + (idx + scale) +
					"] is out of " + precision + ".");
		} else if (idx == -1) {
			//没有小数点
			if (!showDot && strValue.length() > precision) {
				throw new InvalidDataException("formatError!The precision[" +
						strValue.length() + "] is out of " + precision + ".");
			} else if (showDot && strValue.length() > (precision - scale)) {
				//带小数点的
				throw new InvalidDataException("formatError!The precision[" +
						(strValue.length() + scale) + "] is out of " + precision + ".");
			}

		}

		// 2. 格式化并解析
		NumberFormat numberformat = NumberFormat.getInstance(locale);
		// Symbol characters were only admitted at the front, and this cut drops symbol-length
		// characters from there.
		if (value.indexOf(symbol.getCurrencySymbol()) != -1){
			value = value.substring(symbol.getCurrencySymbol().length());
		}
		try {
			// parse yields a Long or Double whose string BigDecimal reads, so "1,234.50" in a
			// comma-grouping locale becomes 1234.5 with scale 1.
			amount = new BigDecimal(numberformat.parse(value).toString());
		} catch (ParseException e) {
			throw new InvalidDataException("formatError!" + e.getMessage());

		}

		// 3.范围验证
		if (amount.doubleValue() > max || amount.doubleValue() < min) {
			throw new InvalidDataException(
					"rangeError!The value of \"" + value + "\" must be between"
					+ getMin() + " to " + getMax() + ".");
		}

		if (!showDot && amount.scale() != 0) {
			throw new InvalidDataException("formatError!There should not be a dot while showDot is false.");
		}
		// Scale comes from the parsed number, so trailing zeros are lost: with scale 2, "1.230"
		// passes and "1.234" is a rangeError; scale 0 skips this check.
		if (showDot && scale != 0 && scale < amount.scale()) {
			// 小数位数超出scale
			throw new InvalidDataException("rangeError!The scale[+" + amount.scale() +
					"] is out of " + scale + ".");
		}
		return true;
	}

	/**
	 * 描述：
	 * @return String
	 */
	public String getFormat() {
		// 得到相应个数的0
		StringBuffer zeros = new StringBuffer(scale);
		// Defaults give "9,999.00", showDot off gives "999900", and showSymbol adds a leading '￥'.
		for (int i = 0; i < scale; i++) {
			zeros.append("0");
		}
		String ret = zeros.toString();

		// 千分符
		if (!showDot) {
			ret = "9999" + ret;
		} else {
			ret = "9,999." + ret;
		}

		// 货币符号
		if (showSymbol) {
			ret = "￥" + ret;
		}
		return ret;
	}

	public void setPrecision(int value) {
		precision = value;
	}

	public void setScale(int value) {
		scale = value;
	}

	public void setShowDot(boolean value) {
		showDot = value;
	}

	public void setKeepDot(boolean value) {
		keepDot = value;
	}

	public void setShowSymbol(boolean value) {
		showSymbol = value;
	}

	public void setMax(double value) {
		max = value;
	}

	public void setMin(double value) {
		min = value;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public boolean getShowDot() {
		return showDot;
	}

	public boolean getKeepDot() {
		return keepDot;
	}

	public boolean getShowSymbol() {
		return showSymbol;
	}

	public double getMax() {
		return max;
	}

	public double getMin() {
		return min;
	}

	/**
	 * 返回Java的打包类的类型名称
	 * @return String
	 */
	public String getJavaTypeName(){
		return "decimal";
	}
}
