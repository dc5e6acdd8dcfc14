/*
 * Checks that Arithmetic.compute honours precedence, brackets and unary minus and rejects an
 * unclosed bracket, and that RandomStringUtils.random draws only scope characters.
 */
package com.aldarex.util.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AlgorithmTest {

	@Test
	public void computesWithPrecedenceBracketsAndUnaryMinus() {
		// 1.5+2 is 3.5, times -3 is -10.5, plus 3 gives -7.5.
		assertEquals(-7.5, Arithmetic.compute("(1.5+2) * -3 + 3 "), 0);
		assertEquals(2.0, Arithmetic.compute("-4/2+4"), 0);
		try {
			Arithmetic.compute("(1+2");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void drawsRandomCharactersFromTheScope() {
		assertEquals(true, RandomStringUtils.random(40, "0-9|A-C", null).matches("[0-9A-C]{40}"));
		assertEquals(true, RandomStringUtils.random(40, "a-b,xy", ",").matches("[abxy]{40}"));
	}
}
