package com.aldarex.util.formula;

/**
 * An error while parsing or evaluating a formula.
 */
public class FormulaException extends Exception {

	private static final long serialVersionUID = 1L;

	public FormulaException(String message) {
		super(message);
	}

	public FormulaException(String message, Throwable cause) {
		super(message, cause);
	}
}
