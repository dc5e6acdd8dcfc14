/*
 * Implements a three-argument substring formula function. Each argument is a CFormula that is
 * evaluated in turn. The first must have nDataType 2 and the other two nDataType 0. The second
 * argument is a 1-based start position and the third is a length. Any other case returns nDataType
 * 6.
 */
package com.aldarex.util.formula.function;

import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;

import java.util.List;

/**
 * substring函数
 *
 */

public class SubString extends Function
{
    public SubString()
    {
        super();
    }

    @Override
    public FormulaValue getValue(List argList) throws FormulaException
    {
        FormulaValue stResult = new FormulaValue();
        if (argList.size() != 3 )
        {
            // 参数数量不正确
            stResult.nDataType = 6;
            return stResult;
        }
        FormulaValue stValue1 = ((CFormula)argList.get(0)).getValue();
        FormulaValue stValue2 = ((CFormula)argList.get(1)).getValue();
        FormulaValue stValue3 = ((CFormula)argList.get(2)).getValue();
        if (stValue1.nDataType == 2
                && stValue2.nDataType == 0
                && stValue3.nDataType == 0)
        {
            int i = stValue1.sStringValue().length();
            // The start must lie in 1 to the string's length, and the span must end inside the
            // string. For "abc", start 3 with length 1 passes (2 + 1 = 3), but start 4 fails even
            // with length 0.
            if ((stValue2.nIntValue() < 1) || (stValue2.nIntValue() > i) || (stValue3.nIntValue() < 0)
                    || (stValue2.nIntValue() - 1 + stValue3.nIntValue() > i))
            {
                // 参数不正确
                stResult.nDataType = 6;
            }
            else
            {
                stResult.nDataType = 2;
                // Subtracting one turns the 1-based start into Java's 0-based begin index. For
                // "abcdef" with start 2 and length 3, this gives substring(1, 4), which is "bcd".
                stResult.sStringValue(stValue1.sStringValue().substring(stValue2.nIntValue() - 1, stValue2.nIntValue() - 1 + stValue3.nIntValue()));
            }
        }
        else
        {
            stResult.nDataType = 6;
        }
        return stResult;
    }
}
