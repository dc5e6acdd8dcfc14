/*
 * Turns a formula argument into a string. The first CFormula is evaluated. If its nDataType is 4
 * and a second argument exists, the second argument's string value is used as a SimpleDateFormat
 * pattern for the date value. Otherwise the first value's string value is placed in the result.
 */
package com.aldarex.util.formula.function;

import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * <p>ToString函数</p>
 * */
public class ToString extends Function
{
    public ToString()
    {
        super();
    }

    @Override
    public FormulaValue getValue(List argList) throws FormulaException
    {
        FormulaValue stResult = new FormulaValue();
        // Unlike a wrong argument count in the other functions, an empty list throws a
        // FormulaException.
        if (argList.size() < 1 )
        {
            // 参数数量不正确
            throw new FormulaException("Invalid paramater for Function StringToBigInteger('src')!");
        }
        FormulaValue stValue1 = ((CFormula)argList.get(0)).getValue();
        FormulaValue fmtValue = null;
        if (argList.size() > 1 && stValue1.nDataType == 4)
        {
        	fmtValue = ((CFormula)argList.get(1)).getValue();
        	try
            {
        		SimpleDateFormat fmt = new SimpleDateFormat(fmtValue.sStringValue());
        		stResult.sStringValue(fmt.format(stValue1.stDateValue()));
        		return stResult;
            }
            catch(Exception e)
            {
            	// A bad pattern or date is rethrown with both string values and the cause.
            	throw new FormulaException("Invalid paramater for Function ToString('src', 'fmt')! [" + stValue1.sStringValue() + "," + fmtValue.sStringValue() + "]!", e);
            } 
        }
        
        // A second argument is ignored unless the first has nDataType 4.
        stResult.sStringValue(stValue1.sStringValue());
        return stResult;
    }
}
