/*
 * Checks that each data type converts a string to a value for a locale, refuses bad input with an
 * InvalidDataException whose message starts with a category such as "rangeError!" or
 * "formatError!", and formats values back. check converts one good and one bad string and returns
 * the good value for further formatting. The last test covers DataUtility copying a null value
 * from a source collection into a destination and a context.
 */
package com.aldarex.gene.datatype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.DataUtility;
import com.aldarex.gene.data.KeyedCollection;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class DataTypeTest {

	/**
	 * Converts good, then expects bad to be rejected with a message starting with prefix.
	 *
	 * @return the converted value
	 */
	private Object check(DataType type, Locale locale, String good, Object expected, String bad, String prefix)
			throws Exception {
		Object value = type.convertFromString(good, locale);
		assertEquals(expected, value);
		try {
			type.convertFromString(bad, locale);
			fail(bad);
		} catch (InvalidDataException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(prefix));
		}
		return value;
	}

	@Test
	public void typeFamiliesConvertValidateAndFormat() throws Exception {
		StringType string = new StringType();
		string.setLength(5);
		string.setType("9");
		string.setPadChar("0");
		// With length 5, type "9" and pad "0", "00120" loses its padding and gives "120", while
		// six digits are a rangeError. getStringValue pads back to "00120".
		check(string, null, "00120", "120", "123456", "rangeError!");
		assertEquals("00120", string.getStringValue("120", null));

		IntegerType integer = new IntegerType();
		integer.setMax(100);
		check(integer, null, "-42", Integer.valueOf(-42), "101", "rangeError!");
		check(new ShortType(), null, "42", Short.valueOf((short) 42), "4x", "formatError!");
		// With Locale.US, grouping commas are accepted: "1,234" gives 1234, but "1.5" is no long.
		check(new LongType(), Locale.US, "1,234", Long.valueOf(1234), "1.5", "formatError!");
		assertEquals("1,234", new LongType().getStringValue(Long.valueOf(1234), Locale.US));
		// 128 is out of byte range, yet the message is formatError, not rangeError.
		check(new ByteType(), null, "-8", Byte.valueOf((byte) -8), "128", "formatError!");
		check(new DoubleType(), null, "1.5", Double.valueOf(1.5), "1e3", "formatError!");
		check(new FloatType(), null, "1.5", Float.valueOf(1.5f), "-", "formatError!");

		DecimalType decimal = new DecimalType();
		// The value keeps two decimals by cutting, not rounding: "1,234.567" gives 1234.56, not
		// 1234.57.
		Object amount = check(decimal, Locale.US, "1,234.567", new BigDecimal("1234.56"), "abc", "java.text.ParseException");
		assertEquals("1,234.56", decimal.getStringValue(amount, Locale.US));

		CurrencyType currency = new CurrencyType();
		// A null locale still reads grouping commas, and the result has two decimals: "1,234.5"
		// gives 1234.50.
		check(currency, null, "1,234.5", new BigDecimal("1234.50"), "1.234", "rangeError!");
		assertEquals("1,234,567.50", currency.getStringValue(new BigDecimal("1234567.5"), null));

		DateTimeType date = new DateTimeType();
		date.setType("DateType");
		date.setInputFormat("yyyy-MM-dd");
		// The impossible date 2010-02-30 is refused rather than rolled over into March.
		check(date, null, "2010-04-21", new SimpleDateFormat("yyyyMMdd").parse("20100421"), "2010-02-30", "formatError!");
		assertEquals("2010-04-21", date.getStringValue(new SimpleDateFormat("yyyyMMdd").parse("20100421"), null));

		MaskDataType mask = new MaskDataType();
		mask.setRegExp("\\d{3}-?\\d{4}");
		mask.setMask("999-9999");
		// The mask inserts the dash, so "1234567" becomes "123-4567".
		check(mask, null, "1234567", "123-4567", "12-34", "formatError!");

		check(new PatternType(), null, "010-12345678", "010-12345678", "01a-1234", "The value[01a-1234]");
		check(new PhoneType(), null, "0755-1234567", "0755-1234567", "12", "The value[12]");
		// The two numbers differ only in their last digit: ending 8 passes and ending 9 fails the
		// verify code.
		check(new IdentityType(), null, "110105194912310038", "110105194912310038", "110105194912310039",
				"The last verifyCode");
	}

	@Test
	public void currencyLocalesAndHiddenDot() throws Exception {
		CurrencyType currency = new CurrencyType();
		// Germany reads "." as grouping and "," as the decimal mark, so "1.234,5" and US "1,234.5"
		// give the same 1234.50.
		assertEquals(new BigDecimal("1234.50"), currency.convertFromString("1.234,5", Locale.GERMANY));
		assertEquals(new BigDecimal("1234.50"), currency.convertFromString("1,234.5", Locale.US));
		assertEquals("1.234,50", currency.getStringValue(new BigDecimal("1234.5"), Locale.GERMANY));
		assertEquals("1,234.50", currency.getStringValue(new BigDecimal("1234.5"), Locale.US));
		assertEquals("12.50", currency.getStringValue(new BigDecimal("12.5"), null));
		currency.setKeepDot(false);
		// With keepDot false, "0,05" is stored as 5, in hundredths, and formats back as "0,05", or
		// "0.05" with no locale.
		Object cents = currency.convertFromString("0,05", Locale.GERMANY);
		assertEquals(new BigDecimal("5"), cents);
		assertEquals("0,05", currency.getStringValue(cents, Locale.GERMANY));
		assertEquals("0.05", currency.getStringValue(cents, null));
	}

	@Test
	public void keptAndUnsetValues() throws Exception {
		// The upper-case X check digit is kept as given.
		assertEquals("11010519491231002X", new IdentityType().convertFromString("11010519491231002X", null));
		MaskDataType mask = new MaskDataType();
		mask.setRegExp("\\d{3}-?\\d{4}");
		// Spaces around the value are trimmed before matching.
		assertEquals("123-4567", mask.convertFromString(" 123-4567 ", null));
		assertEquals("", new ShortType().getStringValue(null, null));
		assertEquals("", new ShortType().getStringValue(null, Locale.US));
		ByteType kept = new ByteType();
		kept.setKeepStringValue(true);
		// With keepStringValue, the original "-8" comes back unchanged.
		assertEquals("-8", kept.getStringValue(kept.convertFromString("-8", null), null));
	}

	@Test
	public void copiedNullsAndMissingCollections() throws Exception {
		Map defs = new HashMap();
		defs.put("Amount", new CurrencyType());
		DataField amount = new DataField("amount");
		amount.setDataType("Amount");
		amount.setValue(new BigDecimal("1.00"));
		KeyedCollection dst = new KeyedCollection("dst");
		dst.addDataElement(amount);
		KeyedCollection nested = new KeyedCollection("nested");
		nested.addDataField("note", "kept");
		dst.addDataElement(nested);
		KeyedCollection src = new KeyedCollection("src");
		src.addDataField("amount", null);
		// The null amount in src overwrites dst's 1.00, while "nested", absent from src, keeps its
		// "note".
		DataUtility.copyKeyedCollectionData(src, dst, defs);
		assertNull(dst.getDataValue("amount"));
		assertEquals("kept", dst.getDataValue("nested.note"));

		Context ctx = new Context();
		ctx.addDataElement((DataField) amount.clone());
		ctx.setDataValue("amount", new BigDecimal("1.00"));
		// updateDataModel writes the null into the context field as well.
		DataUtility.updateDataModel(ctx, src, defs);
		assertNull(ctx.getDataValue("amount"));
	}
}
