/*
 * Converts single-precision text to Float and back, and checks it against inclusive min and max
 * bounds. A non-null locale selects NumberFormat with that locale's separators; a null locale
 * selects plain Float.valueOf parsing and toString display. Each conversion validates first and
 * then parses again to get the value, and keepStringValue decides whether the Float or its string
 * is stored.
 */
package com.aldarex.gene.datatype;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * <p>Title: 浮点型</p>
 */

public class FloatType extends GENEDataType{
    //表示页面展示字符串对应的数字范围
    float max = Float.MAX_VALUE;
    /**
     * Most negative finite float; with max at Float.MAX_VALUE, the defaults accept every finite
     * float value.
     */
    float min = -Float.MAX_VALUE;

    public FloatType(){
    }

    /**
     * 将前台页面所传给系统的字符串转换成系统内部的对象
     * 若返回类型为非string类型对象，采用Float封装
     * 若keepStringValue为真，则返回String类型
     * @param strValue String
     * @throws InvalidDataException
     * @return Object
     */
    public Object convertFromString(String strValue, Locale locale) throws
        InvalidDataException {
        strValue = strValue.trim();
        Float ret = null;

        if (locale != null) {
            //表示支持本地化比较
            //首先验证输入的合法性
            validateStringValue(strValue, locale);

            //按照本地化格式传回Float类型
            NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
            try {
                // The parse yields a Long or Double, and going through its string narrows it to
                // float, so "123456789" becomes 1.23456792E8.
                ret = Float.valueOf(numberFormat.parse(strValue).toString());
            } catch (NumberFormatException e) {
                throw new InvalidDataException(e.getMessage());
            } catch (ParseException e) {
                throw new InvalidDataException(e.getMessage());
            }
        } else {
            //首先验证输入的合法性
            validateStringValue(strValue);

            //按照英文格式传回Float类型
            try {
                // English form only; the preceding validation has already rejected letters and a
                // misplaced minus sign.
                ret = Float.valueOf(strValue);
            } catch (NumberFormatException e) {
                throw new InvalidDataException(e.getMessage());
            }
        }
        //判断是否保留String的内部表示
        if (keepStringValue) {
            // Float's own text is stored, for example 1.5f becomes "1.5", which getStringValue
            // reads back with Float.valueOf.
            return ret.toString();
        } else {
            return ret;
        }
    }

    /**
     * 将java原始对象按照本地化格式转化为字符串显示到前台页面
     * 若keepStringValue为真，则value是String类型
     * 若keepStringValue为假，则value是Float类型
     * @param value Object
     * @return String
     */
    public String getStringValue(Object value, Locale locale) {
        String ret = null;

        if (locale != null) {
            //支持本地化方式获取字符串
            Float number = null;
            if (keepStringValue) {
                // With keepStringValue set, value holds the string convertFromString stored.
                number = Float.valueOf( (String) value);
            } else {
                number = (Float) value;
            }
            NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
            ret = numberFormat.format(number);
        } else {
            // Without a locale, the value's own toString is shown for either stored form.
            ret = value.toString();
        }
        return ret;
    }

    /**
     * 验证输入数据的格式，并判断是否在最大值和最小值之间
     * @param value String
     * @return boolean
     * @throws InvalidDataException
     */
    public boolean validateStringValue(String value) throws InvalidDataException {
        value = value.trim();

        //首先判断是否是0-9及小数点组成的浮点数
        for (int i = 0; i < value.length(); i++) {
            // The scan rejects exponent, NaN and hex forms that Float.valueOf would otherwise
            // accept, because each contains a letter.
            char c = value.charAt(i);

            //允许0-9的数字和小数点，第一个字符还可以是负号
            if ('0' <= c && c <= '9' || c == '.' || (i == 0 && c == '-')) {
                continue;
            } else {
                throw new InvalidDataException("formatError!The \"" + value +
                                               "\" contains \"" + c +
                                               "\" which is not between 0 and 9.");
            }
        }

        //转化成Float类型判断是否越界
        try {
            // A digit string beyond the float range, such as forty 9s, becomes Infinity and fails
            // the max test; "1.2.3" or "" throws NumberFormatException instead.
            Float number = Float.valueOf(value);

            if (number > max || number < min) {
                throw new InvalidDataException("rangeError!The value of \"" +
                                               value +
                                               "\" must be between " + getMin() +
                                               " to " + getMax() + ".");
            }

            //到这里就表示可以正常使用，所以返回true
            return true;
        } catch (NumberFormatException e) {
            throw new InvalidDataException("formatError!" + e.getMessage());
        }
    }

    /**
     * 按照本地化格式验证输入数据的正确性
     * @param value String
     * @return boolean
     * @throws InvalidDataException
     */
    public boolean validateStringValue(String value, Locale locale) throws
        InvalidDataException {
        value = value.trim();
        DecimalFormatSymbols symbol = new DecimalFormatSymbols(locale);
        //首先判断是否是0-9及小数点或者分组分割符组成的浮点数
        for (int i = 0; i < value.length(); i++) {
            // The locale's decimal and grouping separators are allowed anywhere and any number of
            // times; the NumberFormat parse below handles their arrangement.
            char c = value.charAt(i);

            //允许0-9的数字、locale对应的小数点和分组分割符，第一个字符还可以是负号
            if ('0' <= c && c <= '9' || c == symbol.getDecimalSeparator() ||
                c == symbol.getGroupingSeparator() || (i == 0 && c == '-')) {
                continue;
            } else {
                throw new InvalidDataException("formatError!The \"" + value +
                                               "\" contains \"" + c +
                                               "\" which is not between 0 and 9.");
            }
        }

        NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
        try {
            // The value is parsed as a double first and then narrowed, so input too large for
            // float becomes Infinity and is reported as rangeError.
            Float number = Float.valueOf(numberFormat.parse(value).toString());
            if (number > max || number < min) {
                throw new InvalidDataException("rangeError!The value of \"" +
                                               value +
                                               "\" must be between " + getMin() +
                                               " to " + getMax() + ".");
            } else {
                return true;
            }

        } catch (NumberFormatException e) {
            throw new InvalidDataException("formatError!" + e.getMessage());
        } catch (ParseException e) {
            throw new InvalidDataException("formatError!" + e.getMessage());
        }
    }

    /**
     * 返回此数据类型的格式说明
     * @return String
     */
    public String getFormat() {
        // Fixed descriptive text, independent of locale or bounds.
        return "999.9(float类型)";
    }

    /**
     * 设定数据上限值
     * @param value float
     */
    public void setMax(float value) {
        max = value;
    }

    /**
     * 设定数据下限值
     * @param value float
     */
    public void setMin(float value) {
        min = value;
    }

    /**
     * 返回属性max的值
     * @return float
     */
    public float getMax() {
        return max;
    }

    /**
     * 返回属性min的值
     * @return float
     */
    public float getMin() {
        return min;
    }


    /* java原始数据类型描述 */
    public String getJavaTypeName() {
        return "float";
    }
}
