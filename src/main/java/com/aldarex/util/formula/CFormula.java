package com.aldarex.util.formula;

import com.aldarex.util.formula.function.Function;
import com.aldarex.util.formula.function.FunctionManager;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * A formula, and each node of it. setContent parses the tokens of a LexicalAnalyser into a tree;
 * getValue evaluates the tree anew on each call, asking the variable controller for every $variable.
 * Precedence: unary - and !, then * /, + -, comparisons, and, or. Function arguments are handed to
 * the function as unevaluated CFormula nodes.
 */
public class CFormula {

	/** The formula this node belongs to; it holds the variable controller. */
	private CFormula root = this;

	private VariableController controller;

	/** Operator, literal, variable or function token of this node. */
	private Token token;

	/** Operands; a unary operator has only the left one. */
	private CFormula left, right;

	/** Arguments of a function node. */
	private List args;

	public void setVariableController(VariableController vc) {
		controller = vc;
	}

	/**
	 * Parses the whole token sequence of the analyser; no reference to it is kept.
	 *
	 * @throws SyntaxException on an unbalanced bracket, a misplaced or left-over token
	 */
	public void setContent(LexicalAnalyser lexical) throws FormulaException {
		lexical.resetPosition();
		CFormula tree = parse(lexical, 1);
		if (lexical.getCurrentToken().getType() != Symbol.T_EOF)
			throw new SyntaxException("Unexpected token [" + lexical.getCurrentToken() + "] at " + lexical.getCurrentPosition());
		token = tree.token;
		left = tree.left;
		right = tree.right;
		args = tree.args;
	}

	/**
	 * @return a new value: numbers keep the widest operand type (int, float, BigInteger,
	 *         BigDecimal), comparisons and logic give a boolean, date - date gives days
	 */
	public FormulaValue getValue() throws FormulaException {
		int type = token.getType();
		try {
			switch (type) {
			case Symbol.T_ID:
				if (root.controller == null)
					throw new FormulaException("No variable controller for [" + token.getTokenName() + "]");
				try {
					return root.controller.getVariableValue(token.getTokenName());
				} catch (Exception e) {
					throw new FormulaException("Failed to get variable [" + token.getTokenName() + "]", e);
				}
			case Symbol.T_FUNID:
				Function function = FunctionManager.getFunction(token.getTokenName());
				if (function == null)
					throw new FormulaException("Unknown function [" + token.getTokenName() + "]");
				return function.getValue(args);
			case Symbol.T_INT:
				return value(Integer.valueOf(token.getTokenInt()));
			case Symbol.T_REAL:
				return value(Float.valueOf(token.getTokenReal()));
			case Symbol.T_BIG_INTEGER:
				return value(token.getTokenBigInteger());
			case Symbol.T_DECIMAL:
				return value(token.getTokenDecimal());
			case Symbol.T_STRING:
				return value(token.getTokenName());
			case Symbol.T_DATE:
				return value(token.getTokenDate());
			case Symbol.T_BOOLEAN:
				return value(Boolean.valueOf(token.getTokenBool()));
			case Symbol.T_NOT:
				return value(Boolean.valueOf(!left.getValue().bBooleanValue()));
			case Symbol.T_AND:
			case Symbol.T_OR:
				boolean l = left.getValue().bBooleanValue();
				return value(Boolean.valueOf(l == (type == Symbol.T_OR) ? l : right.getValue().bBooleanValue()));
			case Symbol.T_MINUS:
				if (right == null)
					return arithmetic(type, value(Integer.valueOf(0)), left.getValue());
				FormulaValue a = left.getValue(), b = right.getValue();
				if (a.nDataType == 4 && b.nDataType == 4)
					return value(Integer.valueOf((int) ((a.stDateValue().getTime() - b.stDateValue().getTime()) / 86400000L)));
				return arithmetic(type, a, b);
			case Symbol.T_ADD:
			case Symbol.T_MULT:
			case Symbol.T_DIV:
				return arithmetic(type, left.getValue(), right.getValue());
			default:
				return compare(type, left.getValue(), right.getValue());
			}
		} catch (RuntimeException e) {
			throw new FormulaException("Invalid operands for [" + token + "]", e);
		}
	}

	/**
	 * Parses operands joined by binary operators of at least the given precedence.
	 */
	private CFormula parse(LexicalAnalyser lexical, int minPrecedence) throws SyntaxException {
		CFormula node = parseOperand(lexical);
		int p;
		while ((p = precedence(lexical.getCurrentToken().getType())) >= minPrecedence)
			node = node(lexical.nextToken(), node, parse(lexical, p + 1));
		return node;
	}

	private CFormula parseOperand(LexicalAnalyser lexical) throws SyntaxException {
		Token t = lexical.nextToken();
		switch (t.getType()) {
		case Symbol.T_MINUS:
		case Symbol.T_NOT:
			return node(t, parseOperand(lexical), null);
		case Symbol.T_LBRACKET:
			CFormula inner = parse(lexical, 1);
			expect(lexical, Symbol.T_RBRACKET);
			return inner;
		case Symbol.T_FUNID:
			CFormula function = node(t, null, null);
			function.args = new ArrayList();
			expect(lexical, Symbol.T_LBRACKET);
			while (lexical.getCurrentToken().getType() != Symbol.T_RBRACKET) {
				if (!function.args.isEmpty())
					expect(lexical, Symbol.T_COMMA);
				function.args.add(parse(lexical, 1));
			}
			lexical.nextToken();
			return function;
		case Symbol.T_ID:
		case Symbol.T_INT:
		case Symbol.T_REAL:
		case Symbol.T_BIG_INTEGER:
		case Symbol.T_DECIMAL:
		case Symbol.T_STRING:
		case Symbol.T_DATE:
		case Symbol.T_BOOLEAN:
			return node(t, null, null);
		default:
			throw new SyntaxException("Unexpected token [" + t + "]");
		}
	}

	private void expect(LexicalAnalyser lexical, int type) throws SyntaxException {
		Token t = lexical.nextToken();
		if (t.getType() != type)
			throw new SyntaxException("Expected [" + (char) type + "] but found [" + t + "]");
	}

	private CFormula node(Token t, CFormula l, CFormula r) {
		CFormula node = new CFormula();
		node.root = this;
		node.token = t;
		node.left = l;
		node.right = r;
		return node;
	}

	/**
	 * @return the binding strength of a binary operator, 0 for any other token
	 */
	private static int precedence(int type) {
		switch (type) {
		case Symbol.T_OR:
			return 1;
		case Symbol.T_AND:
			return 2;
		case Symbol.T_EQUAL:
		case Symbol.T_NOTEQUAL:
		case Symbol.T_LESS:
		case Symbol.T_GREAT:
		case Symbol.T_LESSEQUAL:
		case Symbol.T_GREATEQUAL:
			return 3;
		case Symbol.T_ADD:
		case Symbol.T_MINUS:
			return 4;
		case Symbol.T_MULT:
		case Symbol.T_DIV:
			return 5;
		default:
			return 0;
		}
	}

	private static FormulaValue value(Object o) {
		FormulaValue v = new FormulaValue();
		v.setValue(o);
		return v;
	}

	private static boolean isNumber(FormulaValue v) {
		return v.nDataType == 0 || v.nDataType == 1 || v.nDataType == 7 || v.nDataType == 8;
	}

	/**
	 * Computes in BigDecimal and returns the widest operand type; BigInteger with float gives
	 * BigDecimal. Integer types divide with truncation, the others to 16 digits.
	 */
	private static FormulaValue arithmetic(int op, FormulaValue a, FormulaValue b) throws FormulaException {
		if (!isNumber(a) || !isNumber(b))
			throw new FormulaException("Operands of [" + (char) op + "] must be numbers: " + a + ", " + b);
		// the codes are 0 int, 1 float, 8 BigInteger, 7 BigDecimal; 8 + 1 is BigInteger with float
		int type = a.nDataType == 7 || b.nDataType == 7 || a.nDataType + b.nDataType == 9 ? 7
				: Math.max(a.nDataType, b.nDataType);
		BigDecimal x = new BigDecimal(a.sStringValue()), y = new BigDecimal(b.sStringValue()), r;
		if (op == Symbol.T_ADD)
			r = x.add(y);
		else if (op == Symbol.T_MINUS)
			r = x.subtract(y);
		else if (op == Symbol.T_MULT)
			r = x.multiply(y);
		else
			r = type == 0 || type == 8 ? x.divide(y, 0, RoundingMode.DOWN) : x.divide(y, MathContext.DECIMAL64);
		FormulaValue v = new FormulaValue();
		if (type == 0)
			v.nIntValue(r.intValue());
		else if (type == 1)
			v.dFloatValue(r.floatValue());
		else if (type == 8)
			v.dBigIntegerValue(r.toBigInteger());
		else
			v.dDecimalValue(r);
		return v;
	}

	/**
	 * Numbers compare by value; other values only with a value of the same class.
	 */
	private static FormulaValue compare(int op, FormulaValue a, FormulaValue b) {
		// A missing value equals only another missing value and has no order.
		if ((a.getValue() == null || b.getValue() == null) && (op == Symbol.T_EQUAL || op == Symbol.T_NOTEQUAL))
			return value(Boolean.valueOf((a.getValue() == b.getValue()) == (op == Symbol.T_EQUAL)));
		int c = isNumber(a) && isNumber(b) ? new BigDecimal(a.sStringValue()).compareTo(new BigDecimal(b.sStringValue()))
				: ((Comparable) a.getValue()).compareTo(b.getValue());
		boolean r;
		switch (op) {
		case Symbol.T_EQUAL:
			r = c == 0;
			break;
		case Symbol.T_NOTEQUAL:
			r = c != 0;
			break;
		case Symbol.T_LESS:
			r = c < 0;
			break;
		case Symbol.T_GREAT:
			r = c > 0;
			break;
		case Symbol.T_LESSEQUAL:
			r = c <= 0;
			break;
		default:
			r = c >= 0;
		}
		return value(Boolean.valueOf(r));
	}
}
