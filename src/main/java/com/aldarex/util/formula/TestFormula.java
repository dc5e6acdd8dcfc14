/*
 * Runs a fixed series of formula strings through one shared lexical analyser and one shared
 * CFormula, printing each formula and its value, then the total time in milliseconds. Each string
 * must be parsed by the lexer before setContent hands the result to the formula, and the same two
 * objects are reused for every string.
 */
package com.aldarex.util.formula;

public class TestFormula {
    LexicalAnalyser lexical = new LexicalAnalyser();
    CFormula formula = new CFormula();

    public static void main(String[] args) {
        long beg = System.currentTimeMillis();
        TestFormula test = new TestFormula();
        String formulaStr = "@ToString(@CurrentDate(), 'yyyy-MM-dd') = '2010-04-21'";
        test.doFormulaTest(formulaStr);
        formulaStr = "@StringToDecimal( '123.56')";
        test.doFormulaTest(formulaStr);
        formulaStr = "(@SubString('1399999999999999999134567', 3, 10)";
        test.doFormulaTest(formulaStr);
        formulaStr = "(999999999997798879000 / 9123.298) * 123 - 343.43";
        test.doFormulaTest(formulaStr);
        formulaStr = "@ToString(@StringToDate('2010-04-39', 'yyyy-MM-dd'), 'yyyy/MM/dd')";
        test.doFormulaTest(formulaStr);
        formulaStr = "@ToString(@CurrentDate(), 'yyyy/MM/dd')";
        test.doFormulaTest(formulaStr);
        formulaStr = "'abcd' = '-1'";
        test.doFormulaTest(formulaStr);
        formulaStr = "($retValueor ='0') | ($searchCondition1='09')";
        test.doFormulaTest(formulaStr);
        formulaStr = "@StringToDate('2010-08-08', 'yyyy-MM-dd') - @CurrentDate()";
        test.doFormulaTest(formulaStr);
        long end = System.currentTimeMillis();
        System.out.println("Time used:" + (end - beg));
    }

    /**
     * A failure in any step is printed and swallowed, so later formulas still run; the formula
     * text prints only after parsing succeeds, so a failing formula shows just its stack trace.
     */
    private void doFormulaTest(String formulaStr) {
        try {
            lexical.parseTheFormula(formulaStr);
            formula.setContent(lexical);
            System.out.println("\nFormula:" + formulaStr);  
            System.out.println("Formula Value:" + formula.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
