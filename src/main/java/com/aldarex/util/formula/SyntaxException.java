package com.aldarex.util.formula;

/**
 * A formula whose text or token order is invalid.
 */
public class SyntaxException extends FormulaException {

	private static final long serialVersionUID = 1L;

	public SyntaxException(String message) {
		super(message);
	}

	public SyntaxException(String message, Throwable cause) {
		super(message, cause);
	}
}
