/*
 * Runs TestFormula.main with standard output and error captured as UTF-8, restoring both in
 * finally before any assertion. It then checks the values after each "Formula Value:" prefix: six
 * fixed ones with today's date fifth, a seventh negative integer, a closing "Time used:" line, and
 * a SyntaxException trace naming "$retValueor".
 */
package com.aldarex.util.formula;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class TestFormulaTest {

	@Test
	public void sampleProgramPrintsAValueOrAnErrorForEachFormula() throws Exception {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream(), traces = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		System.setErr(new PrintStream(traces, true, "UTF-8"));
		try {
			TestFormula.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		List values = new ArrayList();
		String[] lines = printed.toString("UTF-8").split("\n");
		for (int i = 0; i < lines.length; i++)
			if (lines[i].startsWith("Formula Value:"))
				values.add(lines[i].substring(14));
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		assertEquals("[false, 123.56, 13481966718584579056.57, 2010/05/09, " + today + ", false]",
				values.subList(0, 6).toString());
		assertEquals(7, values.size());
		assertEquals(true, Integer.parseInt((String) values.get(6)) < 0);
		assertEquals(true, lines[lines.length - 1].startsWith("Time used:"));
		String stackTraces = traces.toString("UTF-8");
		assertEquals(true, stackTraces.contains("SyntaxException") && stackTraces.contains("$retValueor"));
	}
}
