/*
 * Converts fixed-precision decimal text to BigDecimal and back, truncating to scale fraction
 * digits. Parsing and display both use the locale's NumberFormat, the currency variant when
 * showSymbol is set, and display also applies showComma grouping. The min and max bounds are
 * checked only in validateStringValue, not during conversion, and keepStringValue decides whether
 * the BigDecimal or its string is stored.
 */
package com.aldarex.gene.datatype;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * <p>Title: 固定精度类型</p>
 */

public class DecimalType extends GENEDataType{
    /**
     * Number of fraction digits kept; both conversions truncate to it.
     */
    int scale = 2;
    boolean showComma = true;
    boolean showSymbol = false;
    /**
     * Bounds compared against the double value of the parsed input; the defaults span every finite
     * double.
     */
    double min = -Double.MAX_VALUE;
    double max = Double.MAX_VALUE;

    public DecimalType(){
    }

    /**
     * 将前台页面所传给系统的字符串转换成系统内部的对象
     * @param strValue String
     * @throws InvalidDataException
     * @return Object
     */
    public Object convertFromString(String strValue, Locale locale) throws
        InvalidDataException {
        // Null and empty text map to null instead of failing. Whitespace-only text is trimmed to
        // empty below and then fails to parse.
        if (strValue == null || "".equals(strValue)) {
            return null;
        }

        strValue = strValue.trim();
        BigDecimal value = null;

        try {
            NumberFormat numberformat = null;
            if (showSymbol) {
                numberformat = DecimalFormat.getCurrencyInstance(locale);
            } else {
                numberformat = DecimalFormat.getInstance(locale);
            }

            //首先转化成数字，然后再转成BigDecimal
            value = new BigDecimal(numberformat.parse(strValue).
                                   toString());
            // NumberFormat.parse yields a Long or Double whose toString feeds BigDecimal, and it
            // stops at the first unparseable character, so "12abc" converts to 12.00. Dividing by
            // one at scale with ROUND_DOWN truncates toward zero: "1,234.567" in a US locale gives
            // 1234.56, and -1.239 gives -1.23.
            BigDecimal one = new BigDecimal("1");
            value = value.divide(one, scale, BigDecimal.ROUND_DOWN);
        } catch (ParseException e) {
            throw new InvalidDataException(e);
        }

        //返回的格式由keepStringValue决定（如果为true则返回字符串，为false则返回java内部对象）
        if (keepStringValue) {
            //按照ROUND_DOWN的精度模式（截断）
            return value.toString();
        } else {
            return value;
        }
    }

    /**
     * 将java原始对象按照精度及显示设置转化为字符串显示到前台页面
     * @param object Object
     * @return String
     */
    public String getStringValue(Object object, Locale locale) {
        if (object == null) {
            return "";
        }

        BigDecimal value = null;
        if (keepStringValue) {
            // With keepStringValue set, the object is the BigDecimal string convertFromString
            // stored.
            value = new BigDecimal( (String) object);
        } else {
            value = (BigDecimal) object;
        }

        BigDecimal one = new BigDecimal("1");
        // Truncating before formatting overrides the formatter's own HALF_EVEN rounding, so 2.349
        // shows as "2.34" rather than "2.35".
        value = value.divide(one, scale, BigDecimal.ROUND_DOWN);
        NumberFormat numberformat = null;
        if (showSymbol) {
            numberformat = DecimalFormat.getCurrencyInstance(locale);
        } else {
            numberformat = DecimalFormat.getInstance(locale);
        }
        numberformat.setGroupingUsed(this.showComma);
        // Equal minimum and maximum fraction digits pad and cap at scale, so 5 shows as "5.00"
        // when scale is 2.
        numberformat.setMinimumFractionDigits(scale);
        numberformat.setMaximumFractionDigits(scale);
        return numberformat.format(value);
    }

    /**
     * 按照默认本地化格式验证输入数据的正确性
     * @param value
     * @return
     */
    public boolean validateStringValue(String value) throws InvalidDataException {
        Locale locale = Locale.getDefault();
        return validateStringValue(value, locale);
    }

    /**
     * 按照本地化格式验证输入数据的正确性
     * @param value String
     * @return boolean
     * @throws InvalidDataException
     */
    public boolean validateStringValue(String value, Locale locale) throws
        InvalidDataException {
        // Empty input is accepted, matching convertFromString returning null for it.
        if (value == null || "".equals(value)) {
            return true;
        }

        //去掉输入值两端的空字符串
        value = value.trim();

        NumberFormat numberformat = null;
        if (showSymbol) {
            numberformat = DecimalFormat.getCurrencyInstance(locale);
        } else {
            numberformat = DecimalFormat.getInstance(locale);
        }

        BigDecimal amount = null;

        //使用numberFormat来验证
        try {
            amount = new BigDecimal(numberformat.parse(value).toString());
        } catch (ParseException e) {
            throw new InvalidDataException(e);
        }

        //检测数据输入的范围是否正确合法
        if (amount.doubleValue() > max || amount.doubleValue() < min) {
            throw new InvalidDataException("The value[" + value +
                                           "] must be between" + getMin() +
                                           " to " +
                                           getMax() + "!");
        }

        //运行到这一步就表示没有问题
        return true;
    }

    /**
     * 返回按默认本地化格式及显示设置得到的数字格式模式
     * @return String
     */
    public String getFormat() {

        DecimalFormat numberformat = null;
        if (showSymbol) {
            numberformat = (DecimalFormat) DecimalFormat.getCurrencyInstance(
                Locale.getDefault());
        } else {
            numberformat = (DecimalFormat) DecimalFormat.getInstance(
                Locale.getDefault());
        }
        numberformat.setGroupingUsed(this.showComma);
        numberformat.setMaximumFractionDigits(scale);
        numberformat.setMinimumFractionDigits(scale);
        // Describes the default-locale formatter after the grouping and fraction settings, for
        // example "#,##0.00" for a grouped, scale-2 number in a US locale.
        return numberformat.toPattern();
    }

    /**
     * 设定数据的精度（小数位数）
     * @param value int
     */
    public void setScale(int value) {
        scale = value;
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
     * 返回属性scale的值
     * @return int
     */
    public int getScale() {
        return scale;
    }

    /**
     * 返回这种数据类型可能有的最大值，返回类型一般是java.lang.String
     * @return String:最大值
     */
    public String getMax() {

        //按照#.#格式返回
        DecimalFormat numberformat = (DecimalFormat) DecimalFormat.
            getNumberInstance();
        // "#.#" prints at most one fraction digit and no grouping, so a max of 1000 appears as
        // "1000", and the default prints every integer digit of Double.MAX_VALUE.
        numberformat.applyPattern("#.#");
        return numberformat.format(max);
    }

    /**
     * 返回这种数据类型可能有的最小值，返回类型一般是java.lang.String
     * @return String:最小值
     */
    public String getMin() {

        //按照#.#格式返回
        DecimalFormat numberformat = (DecimalFormat) DecimalFormat.
            getNumberInstance();
        // Same "#.#" rendering as getMax, applied to the lower bound.
        numberformat.applyPattern("#.#");
        return numberformat.format(min);
    }


    /* java原始数据类型描述 */
    public String getJavaTypeName() {
        return "decimal";
    }

    /**
     * 返回showComma的值
     * @return boolean
     */
    public boolean getShowComma() {
        return showComma;
    }

    /**
     * 设置showComma的值
     * @param showComma boolean
     */
    public void setShowComma(boolean showComma) {
        this.showComma = showComma;
    }

    /**
     * 返回showSymbol的值
     * @return boolean
     */
    public boolean getShowSymbol() {
        return showSymbol;
    }

    /**
     * 设置showSymbol的值
     * @param showSymbol boolean
     */
    public void setShowSymbol(boolean showSymbol) {
        this.showSymbol = showSymbol;
    }
}
