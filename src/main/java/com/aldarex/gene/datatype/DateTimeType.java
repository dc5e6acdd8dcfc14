/*
 * Converts date, time or date-time text between what the page shows and what is stored, and
 * validates it. The type field chooses date-only, time-only or combined handling. While
 * inputFormat is unset, the locale's MEDIUM DateFormat styles are used; otherwise SimpleDateFormat
 * patterns are built from inputFormat and valueFormat with custom AM/PM markers. convertFromString
 * validates, parses to a Date, then returns that Date or, when the inherited keepStringValue flag
 * is set, a string rendered in valueFormat or the locale style. getStringValue goes the other way,
 * and every conversion reads the format and marker fields, so their setters should run first.
 */
package com.aldarex.gene.datatype;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>Title: 日期时间类型</p>
 */

public class DateTimeType extends GENEDataType{
    /**
     * Pattern for page text; while null, conversion and validation use the locale's MEDIUM style
     * for the current type instead.
     */
    String inputFormat = null;
    /**
     * Pattern for the stored string form used when keepStringValue is set; while null,
     * convertFromString stores text in the locale's MEDIUM style.
     */
    String valueFormat = null;
    /**
     * AM/PM markers for parsing and formatting with inputFormat; setInputAmPm overwrites both
     * slots of this array in place.
     */
    String[] inputAmPm = {"上午", "下午"};
    /**
     * AM/PM markers used with valueFormat; setValueAmPm overwrites both slots of this array in
     * place.
     */
    String[] valueAmPm = {"上午", "下午"};
    /**
     * Compared case-insensitively with "DateType" and "TimeType"; any other value, including this
     * default, selects combined date-time handling.
     */
    String type = "DateTimeType";

    public DateTimeType(){
    }

    /**
     * 将页面展示带给系统的字符串转化为系统内部的对象：根据页面展示的格式，如2001-8-30 11:05:01 AM
     * 将页面展示带给系统的字符串转化为系统内部的对象：根据内部的格式，如2001-8-30 11:05:01.0 AM
     * @param strValue:字符串
     * @return:java内部数据类型
     * @exception InvalidDataException
     */
    public Object convertFromString(String strValue, Locale locale)
        throws InvalidDataException {
        Date date = null;
        // One symbols object serves whichever pattern formatter is built below, and its AM/PM
        // strings are set just before each setDateFormatSymbols call.
        DateFormatSymbols symbol = new DateFormatSymbols();
        strValue = strValue.trim();

        // 未设置日期格式时采用本地日期格式
        if (inputFormat == null) {

            // 验证输入数据的正确性
            // Validation parses once only to report a "formatError!" message. The parse below
            // repeats it to get the Date.
            validateStringValue(strValue, locale);

            //将strValue和本地化格式作如下规定
            //1、如果实例是日期类型（DateType），那么strValue和格式只应该与本地日期格式相同
            //2、如果实例是时间类型（TimeType），那么strValue和格式只应该与本地时间格式相同
            //3、否则，strValue和格式只应该与本地日期时间格式相同
            try {
                DateFormat dateformat = null;
                if ("DateType".equalsIgnoreCase(type)) {
                    dateformat = DateFormat.getDateInstance(DateFormat.MEDIUM,
                        locale);
                } else if ("TimeType".equalsIgnoreCase(type)) {
                    dateformat = DateFormat.getTimeInstance(DateFormat.MEDIUM,
                        locale);
                } else {
                    dateformat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                        DateFormat.MEDIUM, locale);
                }
                // Strict parsing rejects impossible field values instead of rolling them over, so
                // for example 2001-2-30 fails here rather than becoming March 2.
                dateformat.setLenient(false);
                date = dateformat.parse(strValue);
            } catch (ParseException e) {
                throw new InvalidDataException(e.getMessage());
            }
        } else {

            // 验证输入数据的正确性
            validateStringValue(strValue);

            // 根据数据输入格式，将字符串转成日期对象
            try {
                SimpleDateFormat inputField = new SimpleDateFormat(inputFormat);
                // Strict parsing against the custom pattern, using the input AM/PM markers set
                // just before.
                inputField.setLenient(false);
                symbol.setAmPmStrings(inputAmPm);
                inputField.setDateFormatSymbols(symbol);
                date = inputField.parse(strValue);
            } catch (ParseException e) {
                throw new InvalidDataException(e.getMessage());
            }
        }

        //要求保留内部的字符串表示形式：未设置valueFormat时按照本地格式返回，否则按照valueFormat返回
        if (keepStringValue) {
            // With no valueFormat, the stored string uses the locale MEDIUM style chosen by type,
            // which is the same style the locale path parses with.
            if (valueFormat == null) {
                DateFormat valueformat = null;
                if ("DateType".equalsIgnoreCase(type)) {
                    valueformat = DateFormat.getDateInstance(DateFormat.MEDIUM,
                        locale);
                } else if ("TimeType".equalsIgnoreCase(type)) {
                    valueformat = DateFormat.getTimeInstance(DateFormat.MEDIUM,
                        locale);
                } else {
                    valueformat = DateFormat.getDateTimeInstance(DateFormat.
                        MEDIUM, DateFormat.MEDIUM, locale);
                }
                return valueformat.format(date); //按照本地时间格式返回
            } else {
                // This formatter only formats, so leniency is not set. The valueAmPm markers keep
                // the stored AM/PM text independent of the input markers.
                SimpleDateFormat valueField = new SimpleDateFormat(valueFormat);
                symbol.setAmPmStrings(valueAmPm);
                valueField.setDateFormatSymbols(symbol);
                return valueField.format(date);
            }
        } else {
            //返回java内部的date对象
            return date;
        }
    }

    /**
     * 将系统内部的对象转化为页面显示的字符串：根据页面展示的格式，如2001-8-30 11:05:01.0 AM
     * @param value:系统的内部对象（date、字符串）
     * @return:字符串
     */
    public String getStringValue(Object value, Locale locale) {
        String ret = null;
        DateFormatSymbols symbol = new DateFormatSymbols();

        // 未设置日期格式时采用本地日期格式
        if (inputFormat == null) {
            // The string branch is taken when keepStringValue is set or the value is a String. A
            // non-String value reaching it fails the cast at the parse below and falls back to
            // toString.
            if (keepStringValue || value instanceof String) {

                // 保留内部字符串的表示形式时,需要按照valueFormat将字符串转成日期对象，再按照本地日期时间格式显示（所以可能会抛出转化异常）
                try {
                    SimpleDateFormat valueField = new SimpleDateFormat(
                        valueFormat);
                    symbol.setAmPmStrings(valueAmPm);
                    valueField.setDateFormatSymbols(symbol);
                    DateFormat dateformat = null;

                    //将value和本地化格式作如下规定
                    //1、如果实例是日期类型（DateType），那么value和格式只应该与本地日期格式相同
                    //2、如果实例是时间类型（TimeType），那么value和格式只应该与本地时间格式相同
                    //3、否则，value和格式只应该与本地日期时间格式相同
                    if ("DateType".equalsIgnoreCase(type)) {
                        dateformat = DateFormat.getDateInstance(
                            DateFormat.MEDIUM, locale);
                    } else if ("TimeType".equalsIgnoreCase(type)) {
                        dateformat = DateFormat.getTimeInstance(
                            DateFormat.MEDIUM, locale);
                    } else {
                        dateformat = DateFormat.getDateTimeInstance(
                            DateFormat.MEDIUM,
                            DateFormat.MEDIUM, locale);
                    }
                    dateformat.setLenient(false);
                    // valueField was built from valueFormat above. A missing valueFormat, a
                    // non-String value or a parse failure all throw inside this try.
                    Date date = valueField.parse( (String) value);

                    //至此转化成date类型，下面需将date类型转化为本地时间格式
                    ret = dateformat.format(date);
                } catch (Exception e) {
                    // On any failure the raw value is shown unchanged, so a stored string that
                    // does not match valueFormat still reaches the page.
                    ret = value.toString();
                }
            } else {

                // 直接将日期类型(Date)按照本地日期时间格式显示
                DateFormat dateformat = null;

                //将value和本地化格式作如下规定
                //1、如果实例是日期类型（DateType），那么value和格式只应该与本地日期格式相同
                //2、如果实例是时间类型（TimeType），那么value和格式只应该与本地时间格式相同
                //3、否则，value和格式只应该与本地日期时间格式相同
                if ("DateType".equalsIgnoreCase(type)) {
                    dateformat = DateFormat.getDateInstance(DateFormat.MEDIUM,
                        locale);
                } else if ("TimeType".equalsIgnoreCase(type)) {
                    dateformat = DateFormat.getTimeInstance(DateFormat.MEDIUM,
                        locale);
                } else {
                    dateformat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                        DateFormat.MEDIUM, locale);
                }
                dateformat.setLenient(false);
                // DateFormat.format(Object) accepts a Date or a Number taken as epoch
                // milliseconds; any other object throws IllegalArgumentException, which is not
                // caught here.
                ret = dateformat.format(value);
            }
        } else {
            // Two attempts, each rendered in inputFormat: first the value is read with
            // valueFormat, then, if that throws, in the locale MEDIUM style for the type.
            if (keepStringValue || value instanceof String) {
                SimpleDateFormat inputField = new SimpleDateFormat(inputFormat);
                symbol.setAmPmStrings(inputAmPm);
                // inputAmPm is set before the symbols are attached to this formatter; the same
                // symbols object is then switched to valueAmPm for the value parser.
                inputField.setDateFormatSymbols(symbol);

                try {
                    //首先按照valueFormat转化成date对象（可能会抛出异常）
                    SimpleDateFormat valueField = new SimpleDateFormat(
                        valueFormat);
                    symbol.setAmPmStrings(valueAmPm);
                    valueField.setDateFormatSymbols(symbol);
                    Date date = valueField.parse( (String) value);

                    //再按照输入格式转化成字符串
                    ret = inputField.format(date);
                } catch (Exception e) {
                    // Handles stored strings written in the locale style rather than valueFormat,
                    // such as those convertFromString produces while valueFormat is unset.
                    try {
                        //先按照本地化格式将value转化成date对象，再按照inputFormat格式显示
                        DateFormat dateformat = null;

                        //将value和本地化格式作如下规定
                        //1、如果实例是日期类型（DateType），那么value和格式只应该与本地日期格式相同
                        //2、如果实例是时间类型（TimeType），那么value和格式只应该与本地时间格式相同
                        //3、否则，value和格式只应该与本地日期时间格式相同
                        if ("DateType".equalsIgnoreCase(type)) {
                            dateformat = DateFormat.getDateInstance(
                                DateFormat.MEDIUM, locale);
                        } else if ("TimeType".equalsIgnoreCase(type)) {
                            dateformat = DateFormat.getTimeInstance(
                                DateFormat.MEDIUM, locale);
                        } else {
                            dateformat = DateFormat.getDateTimeInstance(
                                DateFormat.MEDIUM,
                                DateFormat.MEDIUM, locale);
                        }
                        dateformat.setLenient(false);
                        // If this parse also fails, the empty catch leaves ret null and null is
                        // returned.
                        Date date = dateformat.parse( (String) value);

                        //再按照输入格式转化成字符串
                        ret = inputField.format(date);
                    } catch (ParseException e1) {

                    }
                }
            } else {

                //直接将date类型按照inputFormat格式转化成字符串,有可能出现异常
                SimpleDateFormat inputField = new SimpleDateFormat(inputFormat);
                symbol.setAmPmStrings(inputAmPm);
                inputField.setDateFormatSymbols(symbol);
                // A Date goes straight to inputFormat; a Number is taken as epoch milliseconds by
                // SimpleDateFormat.format(Object).
                ret = inputField.format(value);
            }
        }
        return ret;
    }

    /**
     * 按照inputFormat验证输入数据的格式
     * @param value
     * @return boolean
     */
    public boolean validateStringValue(String value) throws InvalidDataException {

        //先去掉左右两端的空白符号
        value = value.trim();

        //使用非宽容模式的SimpleDateFormat的parse方法看是否可以转化
        SimpleDateFormat inputField = new SimpleDateFormat(inputFormat);
        // Requires inputFormat to be set, since the pattern constructor does not accept null;
        // convertFromString calls this overload only in that case. getDateFormatSymbols returns a
        // copy, so the changed AM/PM strings apply only once they are set back on the formatter.
        DateFormatSymbols symbol = inputField.getDateFormatSymbols();
        symbol.setAmPmStrings(inputAmPm);
        inputField.setDateFormatSymbols(symbol);
        inputField.setLenient(false);

        try {
            // Only success matters here. The parsed Date is discarded, and convertFromString
            // parses again to get it.
            inputField.parse(value);
        } catch (ParseException e) {
            throw new InvalidDataException("formatError!" + e.getMessage());
        }

        //判断inputFormat中年必须为四位这一强制要求符合
        if (inputFormat.indexOf("yyyy") != -1) {
            // Accepts any run of at least four consecutive digits anywhere in the trimmed value,
            // not only in the year field. For example, "2001-8-30" passes at the run 2001, while
            // "01-8-30" has runs of at most two digits and fails.
            boolean fourDigitsFound = false;

            //连续出现过4个数字就返回true
            int n = 0;
            //进入检测
            for (int i = 0; i < value.length() && !fourDigitsFound; i++) {
                //如果n已经为4了，就要退出检测并且返回true
                if (n == 4) {
                    fourDigitsFound = true;
                    break;
                }
                if ('0' <= value.charAt(i) && value.charAt(i) <= '9') {
                    n++;
                } else {
                    n = 0;
                }
            }
            //四位数字位于字符串末尾的情况
            if (n == 4) {
                // Needed because the in-loop test runs before the next character is read: for
                // "8-30-2001" the loop ends with n at 4 without testing it.
                fourDigitsFound = true;
            }

            if (!fourDigitsFound) {
                throw new InvalidDataException(
                    "formatError!The year's length must be 4.");
            }
        }

        //判断：type不是"TimeType"时，inputFormat中必须有y、M或d；
        // type不是"DateType"时，inputFormat中必须有h、H、m或s
        if (! ("TimeType".equalsIgnoreCase(type))
            && inputFormat.indexOf("y") == -1
            && inputFormat.indexOf("M") == -1
            && inputFormat.indexOf("d") == -1) {
            // A non-time type needs at least one date letter, so type DateTimeType with "HH:mm:ss"
            // fails here. These pattern checks run only after the value has already parsed.
            throw new InvalidDataException("formatError!The inputFormat[" +
                                           inputFormat +
                                           "]don't have the DateFormat while the type is" +
                                           type + ".");
        }

        // A non-date type needs h, H, m or s. Lower-case m means minutes, so "yyyy-MM-dd" under
        // the default type fails here, because M counts only as month.
        if (! ("DateType".equalsIgnoreCase(type))
            && (inputFormat.indexOf("h") == -1
                && inputFormat.indexOf("H") == -1) &&
            inputFormat.indexOf("m") == -1
            && inputFormat.indexOf("s") == -1) {
            throw new InvalidDataException("formatError!The inputFormat[" +
                                           inputFormat +
                                           "]don't have the TimeFormat while the type is" +
                                           type + ".");
        }

        //验证通过，表示正确
        return true;
    }

    /**
     * 按照本地化格式验证输入数据的正确性
     * @param value String
     * @return boolean
     * @throws InvalidDataException
     */
    public boolean validateStringValue(String value, Locale locale) throws
        InvalidDataException {
        //去掉输入值两端的空字符串
        value = value.trim();

        //将value和本地化格式作如下规定
        //1、如果实例是日期类型（DateType），那么value和格式只应该与本地日期格式相同
        //2、如果实例是时间类型（TimeType），那么value和格式只应该与本地时间格式相同
        //3、否则，value和格式只应该与本地日期时间格式相同
        DateFormat dateformat = null;
        if ("DateType".equalsIgnoreCase(type)) {
            dateformat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        } else if ("TimeType".equalsIgnoreCase(type)) {
            dateformat = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
        } else {
            dateformat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.MEDIUM, locale);
        }
        // Strict locale parse whose Date is discarded; unlike the pattern overload, there is no
        // four-digit-year or pattern-letter check.
        dateformat.setLenient(false);

        //DateFormat的parse方法做验证
        try {
            dateformat.parse(value);
        } catch (ParseException e) {
            throw new InvalidDataException("formatError!" + e.getMessage());
        }

        //验证通过
        return true;
    }

    /**
     * 返回数据输入格式
     * @return String
     */
    public String getFormat() {
        return inputFormat; //格式为自定义的格式
    }

    /**
     * 返回这种数据类型可能有的最大值。
     * 时间部分：inputFormat中有"hh"时为12:00:00；
     * 有"KK"时为11:59:59；有"kk"时为24:00:00；否则为23:59:59。
     * 日期部分为12-31。
     * @return String:最大值
     */
    public String getMax() {
        String ret = null;

        // The upper bound text comes from the hour letters in inputFormat, tested in the order hh,
        // KK, kk. For example, "yyyy-M-d hh:mm" gives "12-31 12:00:00", while a single h or HH
        // matches none of them and gives 23:59:59. Only DateType leaves inputFormat unread.
        if ("TimeType".equalsIgnoreCase(type)) {
            if (inputFormat.indexOf("hh") != -1) {
                ret = "12:00:00";
            } else if (inputFormat.indexOf("KK") != -1) {
                ret = "11:59:59";
            } else if (inputFormat.indexOf("kk") != -1) {
                ret = "24:00:00";
            } else {
                ret = "23:59:59";
            }
        }
        //如果此类型为日期类型而不是时间类型，则不用检测时间部分
        else if ("DateType".equalsIgnoreCase(type)) {
            ret = "12-31";
        }
        //检测hh、KK和kk有没有，以便确定时间最大值
        else if (inputFormat.indexOf("hh") != -1) {
            ret = "12-31 12:00:00";
        } else if (inputFormat.indexOf("KK") != -1) {
            ret = "12-31 11:59:59";
        } else if (inputFormat.indexOf("kk") != -1) {
            ret = "12-31 24:00:00";
        } else {
            ret = "12-31 23:59:59";
        }
        return ret;
    }

    /**
     * 返回这种数据类型可能有的最小值。
     * 日期部分为1-1，时间部分为00:00:00。
     * @return String:最小值
     */
    public String getMin() {
        // Fixed bounds that ignore inputFormat; only the type chooses which of the three strings
        // is returned.
        String ret = "";

        //时间类型处理结果为：00:00:00
        if ("TimeType".equalsIgnoreCase(type)) {
            ret = "00:00:00";
        }
        //日期类型处理结果为：1-1
        else if ("DateType".equalsIgnoreCase(type)) {
            ret = "1-1";
        } else {
            ret = "1-1 00:00:00";
        }
        return ret;
    }

    /**
     * 根据数据输入格式进行设置，如y-M-d（先去掉两端的空字符串）
     * @param formatName String
     */
    public void setInputFormat(String formatName) {
        formatName = formatName.trim();
        inputFormat = formatName;
    }

    /**
     * 根据内部字符串的表示格式进行设置。
     * @param formatName String
     */
    public void setValueFormat(String formatName) {
        formatName = formatName.trim();
        valueFormat = formatName;
    }

    /**
     * 根据数据输入的上午和下午时间（先去掉两端的空字符串）格式进行设置。如“AM|PM”。
     * @param value String
     */
    public void setInputAmPm(String value) {
        value = value.trim();
        // Splits at the first '|': "AM|PM" gives "AM" and "PM", and "a|b|c" gives "a" and "b|c".
        // The text must contain '|', because an index of -1 makes substring(0, -1) throw.
        int idx = value.indexOf("|");
        inputAmPm[0] = value.substring(0, idx);
        inputAmPm[1] = value.substring(idx + 1);
    }

    /**
     * 根据内部数据字符串的上午和下午时间格式进行设置。如“AM|PM”。
     * @param value String
     */
    public void setValueAmPm(String value) {
        value = value.trim();
        // Same split rule as setInputAmPm, applied to the markers used with valueFormat.
        int idx = value.indexOf("|");
        valueAmPm[0] = value.substring(0, idx);
        valueAmPm[1] = value.substring(idx + 1);
    }

    /**
     * 数据具体类型：如DateType还是TimeType或者是DateTimeType。
     * @param type String
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 返回属性inputFormat的值
     * @return String
     */
    public String getInputFormat() {
        return inputFormat;
    }

    /**
     * 返回属性valueFormat的值
     * @return String
     */
    public String getValueFormat() {
        return valueFormat;
    }

    /**
     * 返回属性inputAmPm的值
     * @return String
     */
    public String getInputAmPm() {
        // Rebuilds the "AM|PM" form the setter splits, so this output can be passed back to
        // setInputAmPm.
        String ret = inputAmPm[0];
        ret += "|" + inputAmPm[1];
        return ret;
    }

    /**
     * 返回属性valueAmPm的值
     * @return String
     */
    public String getValueAmPm() {
        String ret = valueAmPm[0];
        ret += "|" + valueAmPm[1];
        return ret;
    }

    /**
     * 返回属性type的值
     * @return String
     */
    public String getType() {
        return type;
    }

    /* java原始数据类型描述 */
    public String getJavaTypeName() {
        // Returns the type string itself, so the result always equals getType().
        return this.type;
    }

}
