package com.aldarex.util.formula.function;

import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;

import java.util.List;

/**
 * A formula function, registered by name in FunctionManager.
 */
public abstract class Function {

	/**
	 * @param argList the arguments, as unevaluated CFormula objects
	 * @return the function result
	 */
	public abstract FormulaValue getValue(List argList) throws FormulaException;

	/**
	 * @return the simple class name
	 */
	public String getName() {
		return getClass().getSimpleName();
	}
}
