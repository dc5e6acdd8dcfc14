package com.aldarex.util.algorithm;

/**
 * 四则运算: evaluates + - * / with brackets, precedence and unary minus over decimal numbers.
 */
public class Arithmetic {

	private String expr;

	private int pos;

	private Arithmetic(String expr) {
		this.expr = expr;
	}

	/**
	 * @param expr numbers, operators, brackets and spaces, e.g. "(1.5+2)*-3"
	 * @return the value
	 * @throws IllegalArgumentException or NumberFormatException for a malformed expression
	 */
	public static double compute(String expr) {
		Arithmetic a = new Arithmetic(expr);
		double value = a.sum();
		if (a.peek() != 0)
			throw new IllegalArgumentException("Unexpected [" + a.peek() + "] at " + a.pos + " in " + expr);
		return value;
	}

	/**
	 * @return whether c belongs to a number (a digit or '.')
	 */
	public static boolean isNumber(char c) {
		return Character.isDigit(c) || c == '.';
	}

	/**
	 * @return whether c is one of + - * / ( )
	 */
	public static boolean isOperator(char c) {
		return "+-*/()".indexOf(c) >= 0;
	}

	/** Skips spaces; returns the next char, or 0 at the end. */
	private char peek() {
		while (pos < expr.length() && expr.charAt(pos) == ' ')
			pos++;
		return pos < expr.length() ? expr.charAt(pos) : 0;
	}

	private double sum() {
		double value = product();
		for (char c = peek(); c == '+' || c == '-'; c = peek()) {
			pos++;
			value = c == '+' ? value + product() : value - product();
		}
		return value;
	}

	private double product() {
		double value = factor();
		for (char c = peek(); c == '*' || c == '/'; c = peek()) {
			pos++;
			value = c == '*' ? value * factor() : value / factor();
		}
		return value;
	}

	private double factor() {
		char c = peek();
		pos++;
		if (c == '-')
			return -factor();
		if (c == '(') {
			double value = sum();
			if (peek() != ')')
				throw new IllegalArgumentException("Missing ) at " + pos + " in " + expr);
			pos++;
			return value;
		}
		int start = --pos;
		while (pos < expr.length() && isNumber(expr.charAt(pos)))
			pos++;
		return Double.parseDouble(expr.substring(start, pos));
	}
}
