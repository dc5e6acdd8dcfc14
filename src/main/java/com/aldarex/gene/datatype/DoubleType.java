/*
 * Converts floating-point text to Double and back, and checks it against inclusive min and max
 * bounds. A non-null locale selects NumberFormat with that locale's separators; a null locale
 * selects plain Double.valueOf parsing and toString display. Each conversion validates first and
 * then parses again to get the value, and keepStringValue decides whether the Double or its string
 * is stored.
 */
package com.aldarex.gene.datatype;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * <p>Title: 双精度类型</p>
 */

public class DoubleType extends GENEDataType{
    //表示页面展示字符串对应的数字范围
    double max = Double.MAX_VALUE;
    /**
     * Most negative finite double; with max at Double.MAX_VALUE, the defaults accept every finite
     * value.
     */
    double min = -Double.MAX_VALUE;

    public DoubleType(){
    }

    /**
     * 将前台页面所传给系统的字符串转换成系统内部的对象
     * 若返回类型为非string类型对象，采用Double封装
     * 若keepStringValue为真，则返回String类型
     * @param strValue String
     * @throws InvalidDataException
     * @return Object
     */
    public Object convertFromString(String strValue, Locale locale) throws
        InvalidDataException {
        strValue = strValue.trim();
        Double ret = null;

        //按照本地化格式传回Double类型
        if (locale != null) {
            //首先验证输入的合法性
            validateStringValue(strValue, locale);

            // Validation has already checked the characters and range, so this parse only produces
            // the value.
            NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
            try {
                // NumberFormat.parse returns a Long or Double whose string Double.valueOf reads;
                // for example, "1.234,5" under a German locale gives 1234.5.
                ret = Double.valueOf(numberFormat.parse(strValue).toString());
            } catch (NumberFormatException e) {
                throw new InvalidDataException(e.getMessage());
            } catch (ParseException e) {
                throw new InvalidDataException(e.getMessage());
            }
        } else {
            //首先验证输入的合法性
            validateStringValue(strValue);

            //按照英文格式传回Double类型
            try {
                ret = Double.valueOf(strValue);
            } catch (NumberFormatException e) {
                throw new InvalidDataException(e.getMessage());
            }
        }

        //返回的格式由keepStringValue决定（如果为true则返回字符串，为false则返回java内部对象）
        if (keepStringValue) {
            // The stored string is Double's own text, for example "1234.5", which getStringValue
            // reads back with Double.valueOf.
            return String.valueOf(ret.doubleValue());
        } else {
            return ret;
        }
    }

    /**
     * 将java原始对象按照本地化格式转化为字符串显示到前台页面
     * 若keepStringValue为真，则value是String类型
     * 若keepStringValue为假，则value是Double类型
     * @param value Object
     * @return String
     */
    public String getStringValue(Object value, Locale locale) {
        String ret = null;
        if (locale != null) {
            Double number = null;
            if (keepStringValue) {
                // With keepStringValue set, value holds the string convertFromString stored.
                number = Double.valueOf( (String) value);
            } else {
                number = (Double) value;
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
            // The scan runs before Double.valueOf because valueOf also accepts forms such as
            // "1e5", "NaN" or "0x1p3", which this loop rejects by their letters.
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

        //转化成Double类型判断是否越界
        try {
            // The scan still lets "1.2.3" and "" through, and valueOf throws for both, reported as
            // formatError. Digit strings beyond the double range become Infinity and fail the max
            // test as rangeError.
            Double number = Double.valueOf(value);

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
            // The locale's decimal and grouping separators are allowed in any position and any
            // number; the NumberFormat parse below handles their arrangement.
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

        //转化成Double类型判断是否越界
        try {
            // Empty text passes the scan and fails here with ParseException. A Long result from
            // the parse is turned into a Double through its string.
            Double number = Double.valueOf(numberFormat.parse(value).toString());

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
        return "999.9(double类型)";
    }

    /**
     * 设定数据上限值
     * @param value double
     */
    public void setMax(double value) {
        max = value;
    }

    /**
     * 设定数据下限值
     * @param value double
     */
    public void setMin(double value) {
        min = value;
    }

    /**
     * 返回属性max的值
     * @return double
     */
    public double getMax() {
        return max;
    }

    /**
     * 返回属性min的值
     * @return double
     */
    public double getMin() {
        return min;
    }


    /* java原始数据类型描述 */
    public String getJavaTypeName() {
        return "double";
    }
}
