/*
 * Converts one formula argument, taken as its string value, into Chinese uppercase currency
 * wording with 圆, 角 and 分. getValue passes that string to numberToCString. Text that BigDecimal
 * cannot parse makes numberToCString return null, which gives nDataType 6. Otherwise the integer
 * part is spelled right to left in four-digit groups, and up to two decimal digits follow. Later
 * failures come back as the strings "err" or "err input" with nDataType 2.
 */
package com.aldarex.util.formula.function;

import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

/**
 * ToChinessCurrencyStr函数
 *
 */
public class ToChinessCurrencyStr extends Function
{
    public ToChinessCurrencyStr()
    {
        super();
    }

    @Override
    public FormulaValue getValue(List argList) throws FormulaException
    {
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 6;
        if (argList.size() != 1 )
        {
            // 参数数量不正确
            stResult.nDataType = 6;
            return stResult;
        }
        FormulaValue stValue1 = ((CFormula)argList.get(0)).getValue();

        stResult.nDataType = 2;
        String chineseStr = numberToCString(stValue1.sStringValue());
        if (chineseStr != null)
        {
            stResult.sStringValue(chineseStr);
        }
        else
        {
            stResult.nDataType = 6;
        }
        return stResult;
    }
    private String numberToCString(String number)
    {
        try
        {
            // This only checks that BigDecimal can parse the text. A sign or exponent, as in "-1"
            // or "1e3", passes here but later reaches a digit switch with no match and returns
            // "err".
            new BigDecimal(number);
        }
        catch(NumberFormatException e)
        {
            return null;
        }

   
        try
        {
            //输出结果字符串
            String result = "";

            //输出字符串的小数部分
            String afterDot;
            String beforeDot; //输出字符串的小数点前整数部分
            String value = number;//输入，输出分离

            int len = 0;
            int i;
            boolean bHasDot = false; //是否含有小数点

            //找出小数点
            i = value.indexOf('.');
            if(i == -1) {
                //如果不存在小数点
                i= value.length();//长度
            }
            else {
                bHasDot = true;
            }
            //整数部分
            beforeDot = value.substring(0,i).trim();
            //小数部分
            afterDot = value.substring(i);
            len = beforeDot.length();
            // unit is indexed by k, the four-digit group: 圆, then 万, 亿, and 万 again for 万亿. An
            // integer part longer than 16 digits reaches unit[4], throws, and returns "err input".
            char[] unit = { '圆', '万', '亿', '万' };
            char[] subunit = { '拾', '佰', '仟' };
            // j is the digit's place within its group (0 for ones up to 3 for thousands) and picks
            // subunit[j-1]. k counts the groups already passed.
            int j=0;
            int k=0;
          


            char oldC = '3';
            char zero = '零';
            char cc = '0';
            // The result is built by prepending, so 圆 starts at the end before any digit is added.
            result = unit[0]+result;


            // hasN marks whether the current group has a nonzero digit yet, and oldHasN keeps that
            // flag for the previous group.
            boolean oldHasN = false;
            boolean hasN = false;
            boolean allZero = true;
            for (i = 0; i < len; i++) {
                //遍历整数部分
                //常规算法
                if (j == 0 && i != 0) {
                    if (hasN == false) {
                        // If the finished group had no nonzero digit and the new group is 亿 (k 2),
                        // the 万 is dropped, so 100000000 gives 壹亿圆. For odd k the unit stays, so
                        // 10000 gives 壹万圆.
                        if (k % 2 == 0) {
                            //万亿/万/圆前的“零”
                            result = result.substring(1);
                        }
                    } else {
                        // The previous group's thousands digit was zero, so a 零 is inserted: 10100
                        // gives 壹万零壹佰圆.
                        if (oldC == '0') {
                            //x0y -> x零y
                            result = zero + result;
                        }
                    }
                    //千/百/十之后的“圆”“万”“亿”“万”
                    result = unit[k] + result;
                    oldHasN = hasN;
                    hasN = false;
                }

                cc = beforeDot.charAt(len - i - 1);
                // A nonzero digit after zeros gets a single 零 only if a lower nonzero digit in the
                // group is already written. So 1001 gives 壹仟零壹圆, while 1000 gives 壹仟圆.
                if (oldC == '0' && cc != oldC) {
                    if (hasN == true) {
                        result = zero + result; /*x0y -> x零y*/
                    }
                }
                if (cc != '0') {
                    if (j != 0) {
                        //千/百/十单位
                        result = subunit[j - 1] + result;
                    }
                    char dig = '0';
                    switch (cc) {
                        case '0':
                            break;
                        case '1':
                            dig = '壹';
                            break;
                        case '2':
                            dig = '贰';
                            break;
                        case '3':
                            dig = '叁';
                            break;
                        case '4':
                            dig = '肆';
                            break;
                        case '5':
                            dig = '伍';
                            break;
                        case '6':
                            dig = '陆';
                            break;
                        case '7':
                            dig = '柒';
                            break;
                        case '8':
                            dig = '捌';
                            break;
                        case '9':
                            dig = '玖';
                            break;
                    }
                    if (dig == '0') {
                        return "err";
                    }
                    hasN = true; /*表明该位非0，需输出单位,注意此处放置的位置*/
                    allZero = false;
                    /*大写数*/
                    result = dig + result;
                }
                oldC = cc;
                ++j;
                if (j == 4) {
                    /*每隔四位需输出单位“圆”“万”“亿”“万”*/
                    ++k;
                    j = 0;
                }
            }
            if (allZero) {
                /*整数部分全为零时输出零圆*/
                result = "零圆";
            } else {
                int cut=0;/*去掉高位为零的多余单位和,x000y*/
                // hasN is false here when the highest group has no nonzero digit, as with leading
                // zeros. "00001" ends as 万零壹圆, the cut leaves 零壹圆, and the check below makes it
                // 壹圆.
                if (hasN == false) {
                    //x万,x亿
                    /*末尾三个0或者第四个0需要去掉*/
                    cut++;
                    if (oldHasN == false) {
                        /*x0000y,x00y*/
                        cut++;
                    }
                }
                if (cut != 0) {
                    result = result.substring(cut);
                }

                /*最高位为零，则去掉这个0*/
                if (result.charAt(0) == '零') {
                    result = result.substring(1);
                }
            }


            if(bHasDot) {
                //存在小数
                afterDot = afterDot.substring(1).trim(); /*去掉小数点，逐位转化输出*/              
                len = afterDot.length();
               
                char[] corn = new char[2];
                char[] cornunit = {'角', '分'};
                corn[0] = afterDot.charAt(0);
                 int n=0;
                char dig='0';
                if (len > 1) {
                    /*长度为2，如x.11*/
                    corn[1] = afterDot.charAt(1);
                } else {
                    /*长度为1时，补个零*/
                    corn[1] = '0';
                }
                // Two zero decimals mean a whole amount: 5.00 gives 伍圆整.
                if (corn[0] == '0' && corn[1] == '0') {
                    /*两个零，整元*/
                    result = result + '整';
                    return result;
                }
                // With a zero integer part, 零圆 is cleared, so 0.5 yields 伍角.
                if (allZero) {
                    /*上一节处理了x.yz，在这里处理0.0z，0.0也算,只输出后面的角*/
                    result = "";
                }
                for (i = 0; i < 2; i++) {
                    char curchar = corn[i];
                    // A zero 分 digit after a nonzero 角 adds nothing, so 1.5 gives 壹圆伍角.
                    if (i == 1 && curchar == '0') {
                        break;
                    }
                    switch (curchar) {
                        case '0':
                            //小写转大写
                            dig = zero;
                            break;
                        case '1':
                            dig = '壹';
                            break;
                        case '2':
                            dig = '贰';
                            break;
                        case '3':
                            dig = '叁';
                            break;
                        case '4':
                            dig = '肆';
                            break;
                        case '5':
                            dig = '伍';
                            break;
                        case '6':
                            dig = '陆';
                            break;
                        case '7':
                            dig = '柒';
                            break;
                        case '8':
                            dig = '捌';
                            break;
                        case '9':
                            dig = '玖';
                            break;
                        default:
                            // A non-digit, such as the e in 1.5e2, leaves dig as '0' and returns
                            // "err".
                            dig = '0';
                    }
                    if (dig == '0') {
                        return "err";
                    }
                    result = result + dig;
                    if (i == 0) {
                        // A zero 角 keeps its 零 only after a nonzero integer part. So 1.05 gives
                        // 壹圆零伍分, but 0.05 gives 伍分.
                        if (curchar != '0') {
                            result = result + cornunit[0];
                        } else if (allZero) {
                            result = "";
                        }
                    }
                    if (i == 1) {
                        result = result + cornunit[1];
                    }
                }

                return result;
            } else {
                // 12 gives 壹拾贰圆整.
                result = result + "整";
                return result;

            }
        }
        catch(Exception e)
        {
            // Any exception during conversion prints its stack trace and returns "err input"
            // instead of propagating.
            e.printStackTrace();
            return "err input";
        }
    }
}
