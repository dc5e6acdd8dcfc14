/*
 * Static helpers used when formatting fields. getStringValue resolves a field's text either from a
 * formula, evaluated by getFormulaValue against a keyed collection, or from a named DataField in
 * that collection. The toFixedLen overloads pad or cut bytes or strings to an exact width under
 * left, right or center alignment. removePadChar strips the pad characters that such alignment
 * added.
 */
package com.aldarex.gene.format;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.log.GENELog;
import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaValue;
import com.aldarex.util.formula.LexicalAnalyser;
import com.aldarex.util.formula.VariableController;

public class FormatUtil {
	/**
	 * Returns null when both inputs are null, when the formula yields null, or when the name is
	 * missing or names something other than a DataField; otherwise it returns the value's
	 * toString.
	 */
	public static String getStringValue(String dataName, String formula, KeyedCollection kColl, FormatContext formatContext) {
		if (dataName == null && formula == null) {
			return null;
		}

		String value = null;
		Object valueObj = null;
		// 如果设置了公式，则认为FormatField存放的是一个常量，其值就是公式的执行结果
		if (formula != null) {
			valueObj = getFormulaValue(formula, kColl, formatContext);

		} else {
			DataElement dataElement = null;
			// A lookup failure is swallowed and treated like a missing element, which leads to a
			// null result.
			try {
				dataElement = kColl.getDataElement(dataName);
			} catch (InvalidArgumentException iae) {
			}

			if (dataElement != null && (dataElement instanceof DataField)) {
				valueObj = ((DataField) dataElement).getValue();
			}
		}

		if (valueObj == null) {
			return null;
		}

		if (valueObj instanceof String) {
			value = (String) valueObj;
		} else {
			value = valueObj.toString();
		}

		return value;
	}

	public static Object getFormulaValue(final String formula, final KeyedCollection kColl, FormatContext formatContext) {
		Context context = formatContext.context;
		
		if (formula == null || formula.length() == 0) {
			return null;
		}

		LexicalAnalyser lexical = new LexicalAnalyser();
		CFormula valueFormula = new CFormula();
		// Parse and evaluation errors are logged and turn into a null result instead of
		// propagating.
		try {
			lexical.parseTheFormula(formula);
			// 此处加入自定义变量的取值方法
			valueFormula.setVariableController(new VariableController() {
				public FormulaValue getVariableValue(String var) throws Exception {
					// Only names prefixed with $ are looked up in kColl, by the rest of the name,
					// so "$amount" reads element "amount"; any other prefix yields an empty value.
					char prefix = var.charAt(0);
					var = var.substring(1);
					if (prefix == '$') {
						FormulaValue formulaValue = new FormulaValue();
						formulaValue.nDataType = 6;
						try {
							DataElement element = kColl.getDataElement(var);
							// A DataField contributes its value, with strings set through
							// sStringValue and other objects through setValue; any other element
							// is passed in as the element object itself.
							if (element instanceof DataField) {
								Object value = kColl.getDataValue(var);
								if (value instanceof String) {
									formulaValue.sStringValue((String) value);
								} else {
									formulaValue.setValue(value);
								}
							} else {
								formulaValue.setValue(element);
							}
						} catch (Exception e) {
							// A failed lookup is logged, and the value object built so far is
							// still returned, so the formula keeps evaluating.
							GENELog.log(GENEConstance.GENE_FORMULA, GENELog.ERROR, 0, "Formula Error", e);
						}
						return formulaValue;
					} else {
						FormulaValue formulaValue = new FormulaValue();
						formulaValue.nDataType = 6;
						return formulaValue;
					}

				}
			});
			valueFormula.setContent(lexical);
			FormulaValue value = valueFormula.getValue();
			return value.getValue();
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_FORMULA, GENELog.ERROR, 0, "Formula Error", e);
		}

		return null;
	}

	/**
	 * 
	 * @param src
	 * @param len 最终的长度
	 * @param padCharByte
	 * @param alignment 对齐方式，可选值包括left,right,center，不区分大小写
	 */
	public static byte[] toFixedLen(byte[] src, int len, byte padCharByte, String alignment) {
		// 源串的实际长度
		int realLen = src.length;
		byte[] retBytes = new byte[len];
		// 全部填充PadBlank
		for (int i = 0; i < len; i++) {
			retBytes[i] = padCharByte;
		}
		//PadChar的复制始点
		int destOffset = 0;
		// 源串的复制始点
		int srcOffset = 0;
		// 统一源串的复制终点
		if ("right".equalsIgnoreCase(alignment)) {
			// Right alignment keeps the last len bytes when the source is too long: source 7, len
			// 5 gives srcOffset 2. A short source is pushed to the end: source 3, len 5 gives
			// destOffset 2.
			if (realLen > len) {
				srcOffset = realLen - len;
				realLen = len;
			}
			destOffset = len - realLen;
		} else if ("center".equalsIgnoreCase(alignment)) {
			if (realLen > len) {
				// Center keeps the middle: source 7, len 4 gives srcOffset 3 - 2 = 1. A short
				// source is centred: source 3, len 6 gives destOffset 3 - 1 = 2, leaving two pad
				// bytes before and one after.
				srcOffset = realLen / 2 - len / 2;
				realLen = len;
			}
			destOffset = len / 2 - realLen / 2;
		} else {
			// Left, null or any other alignment copies from the start and cuts off the tail.
			if (realLen > len) {
				realLen = len;
			}
		}
		System.arraycopy(src, srcOffset, retBytes, destOffset, realLen);

		return retBytes;
	}

	/**
	 * 
	 * @param src
	 * @param len
	 * @param padChar
	 * @param alignment 对齐方式，可选值包括left,right,center，不区分大小写
	 */
	public static String toFixedLen(String src, int len, char padChar, String alignment) {
		// 源串的实际长度
		int realLen = src.length();
		StringBuffer sb = new StringBuffer();
		// 全部填充PadBlank
		for (int i = 0; i < len; i++) {
			sb.append(padChar);
		}
		// PadChar的复制始点
		int destOffset = 0;
		// 源串的复制始点
		int srcOffset = 0;
		// 统一源串的复制终点
		if ("right".equalsIgnoreCase(alignment)) {
			if (realLen > len) {
				srcOffset = realLen - len;
				realLen = len;
			}
			destOffset = len - realLen;
		} else if ("center".equalsIgnoreCase(alignment)) {
			if (realLen > len) {
				srcOffset = realLen / 2 - len / 2;
				realLen = len;
			}
			destOffset = len / 2 - realLen / 2;
		} else {
			if (realLen > len) {
				realLen = len;
			}
		}

		// Offsets follow the same rules as the byte[] overload; replace swaps exactly realLen pad
		// characters for as many source characters, so the result stays len long.
		sb.replace(destOffset, destOffset + realLen, src.substring(srcOffset, srcOffset + realLen));

		return sb.toString();
	}

	/**
	 * @param src
	 * @param padChar
	 * @param alignment 对齐方式，可选值包括left,right,center，不区分大小写
	 */
	public static String removePadChar(String src, char padChar, String alignment) {
		// 源串的实际长度
		int realLen = src.length();
		int start = 0;
		int end = realLen - 1;

		// Left and center padding sits at the end, so trailing pad chars are trimmed: "ab  " with
		// a space pad ends at index 1.
		if (alignment != null && ("left".equalsIgnoreCase(alignment) || "center".equalsIgnoreCase(alignment))) {
			int i = -1;
			for (i = realLen - 1; i >= 0 && src.charAt(i) == padChar; i--) {
			}
			end = i;
		}
		// Right and center padding sits at the front, so leading pad chars are skipped: center "
		// ab " gives "ab". A null or unknown alignment returns src unchanged.
		if (alignment != null && ("right".equalsIgnoreCase(alignment) || "center".equalsIgnoreCase(alignment))) {
			int i = -1;
			// stop at the already trimmed end so an all-pad string yields ""
			for (i = 0; i <= end && src.charAt(i) == padChar; i++) {
			}
			start = i;
		}

		return src.substring(start, end + 1);
	}

}
