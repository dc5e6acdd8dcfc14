package com.aldarex.util.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * A typed formula value. nDataType: 0 int, 1 float, 2 String, 3 boolean, 4 Date, 6 no value,
 * 7 BigDecimal, 8 BigInteger, 9 any other object. Every setter also sets the type; a null value
 * leaves the type as it was.
 */
public class FormulaValue {

	/** The class of each type code, indexed by code. */
	private static final Class[] TYPES = { Integer.class, Float.class, String.class, Boolean.class, Date.class,
			null, null, BigDecimal.class, BigInteger.class };

	public int nDataType = 6;

	private Object value;

	/**
	 * Stores the value and takes the type from its class.
	 */
	public void setValue(Object value) {
		if (value == null)
			return;
		this.value = value;
		nDataType = 9;
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i] != null && TYPES[i].isInstance(value))
				nDataType = i;
	}

	/**
	 * @return the value, or null when there is none
	 */
	public Object getValue() {
		return value;
	}

	public void sStringValue(String s) {
		setValue(s);
	}

	public void nIntValue(int i) {
		setValue(Integer.valueOf(i));
	}

	public void dFloatValue(float f) {
		setValue(Float.valueOf(f));
	}

	public void bBooleanValue(boolean b) {
		setValue(Boolean.valueOf(b));
	}

	public void stDateValue(Date date) {
		setValue(date);
	}

	public void dDecimalValue(BigDecimal decimal) {
		setValue(decimal);
	}

	public void dBigIntegerValue(BigInteger integer) {
		setValue(integer);
	}

	/**
	 * @return the text of the value of any type (a decimal without exponent), or null
	 */
	public String sStringValue() {
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		return value == null ? null : value.toString();
	}

	public int nIntValue() {
		return ((Number) value).intValue();
	}

	public boolean bBooleanValue() {
		return ((Boolean) value).booleanValue();
	}

	public Date stDateValue() {
		return (Date) value;
	}

	public String toString() {
		return String.valueOf(sStringValue());
	}
}
