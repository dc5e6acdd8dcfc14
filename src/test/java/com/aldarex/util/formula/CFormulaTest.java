/*
 * Builds a CFormula from the shared analyser and a controller reading the vars map, then checks
 * the type code and text of each value, that variables are read anew on each evaluation, and that
 * bad syntax fails at parsing while bad types fail at evaluation.
 */
package com.aldarex.util.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Formulas evaluated as the flow code does it: one analyser, a controller giving String data (an
 * exception as an object, like the flows' $exception).
 */
public class CFormulaTest {

	/**
	 * Keys have no leading sign; the controller strips the first character of a variable name
	 * before the lookup.
	 */
	private final Map vars = new HashMap();

	private final LexicalAnalyser lexical = new LexicalAnalyser();

	private CFormula formula(String text) throws Exception {
		CFormula formula = new CFormula();
		formula.setVariableController(new VariableController() {
			public FormulaValue getVariableValue(String name) {
				FormulaValue value = new FormulaValue();
				// "$n" looks up "n"; a name not in the map gives null, which is how "$missing"
				// reaches IsNull.
				Object data = vars.get(name.substring(1));
				if (data instanceof Exception)
					value.setValue(data);
				else
					value.sStringValue((String) data);
				return value;
			}
		});
		// Every formula shares this analyser, so each must keep its own tokens once the analyser
		// parses another text.
		lexical.parseTheFormula(text);
		formula.setContent(lexical);
		return formula;
	}

	/** @return type code and text of the value */
	private String eval(String text) throws Exception {
		FormulaValue value = formula(text).getValue();
		return value.nDataType + ":" + value;
	}

	@Test
	public void evaluatesNumbersLogicAndFunctions() throws Exception {
		vars.put("retValue", "0");
		vars.put("name", "abcdef");
		vars.put("n", "21");
		// 2*3 binds first, giving 7; (7-1)/4 then gives 1, so whole numbers divide without a
		// fraction, while 1.5*2 keeps one.
		assertEquals("0:7", eval("1 + 2 * 3"));
		assertEquals("0:1", eval("(7 - 1) / 4"));
		assertEquals("1:3.0", eval("1.5 * 2"));
		// 2147483648 is past the int range, so the sum has its own type code, 8.
		assertEquals("8:2147483649", eval("2147483648 + 1"));
		assertEquals("7:2.50", eval("@StringToDecimal('1.25') * 2"));
		assertEquals("0:-42", eval("-@StringToInt($n) * 2"));
		assertEquals("3:true", eval("$retValue = '0' and @Length($name) >= 6"));
		assertEquals("3:true", eval("true | false & false"));
		assertEquals("3:false", eval("!($name = 'abcdef')"));
		assertEquals("2:bcd", eval("@SubString($name, 2, 3)"));
		// The 300 NUL chars become x, giving a 300-character literal.
		assertEquals("0:300", eval("@Length('" + new String(new char[300]).replace('\0', 'x') + "')"));
		assertEquals("2:壹仟零伍圆零伍分", eval("@ToChineseCurrencyStr('1005.05')"));
		assertEquals("2:壹圆伍角", eval("@ToChineseCurrencyStr('1.5')"));
		// Exponent notation yields "err" rather than a currency string.
		assertEquals("2:err", eval("@ToChineseCurrencyStr('1.5E2')"));
		vars.put("exception", new java.io.FileNotFoundException("a.txt"));
		// FileNotFoundException is an IOException but not a RuntimeException, so the two checks
		// differ.
		assertEquals("3:true", eval("@IsException($exception, 'java.io.IOException')"));
		assertEquals("3:false", eval("@IsException($exception, 'java.lang.RuntimeException')"));
		assertEquals("3:true", eval("@IsNull($missing)"));
		assertEquals("3:true", eval("$missing = 'x' or $missing != 'x'"));
		// The two quoted dates are two days apart, 10 minus 8, so the difference is 2.
		assertEquals("0:2", eval("'$2010/08/10' - '$2010/08/08'"));
	}

	@Test
	public void keepsItsTokensAndAsksForVariablesOnEachEvaluation() throws Exception {
		vars.put("n", "1");
		CFormula first = formula("@StringToInt($n) + 1");
		CFormula second = formula("@StringToInt($n) * 10");
		assertEquals("2", first.getValue().toString());
		// Changing the map after both formulas are built changes their results, 6 and 50, so
		// values are fetched on each getValue call.
		vars.put("n", "5");
		assertEquals("6", first.getValue().toString());
		assertEquals("50", second.getValue().toString());
	}

	@Test
	public void rejectsUnbalancedBracketsAndMismatchedTypes() throws Exception {
		try {
			// The missing bracket fails during parsing inside formula, whereas "'a' * 2" parses
			// and fails only in getValue.
			formula("(@SubString('abc', 1, 2)");
			fail();
		} catch (SyntaxException e) {
		}
		CFormula mismatch = formula("'a' * 2");
		try {
			mismatch.getValue();
			fail();
		} catch (FormulaException e) {
		}
	}
}
