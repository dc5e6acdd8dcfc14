package com.aldarex.gene.format;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.KeyedCollection;

import java.io.ByteArrayOutputStream;

/**
 * A fixed-length message field. Packing takes the value of dataName (or of formula, a constant) and
 * pads or cuts it to len with padChar by alignment (left, right, center); unpacking takes len chars,
 * removes the padding and stores the text in dataName.
 */
public class FormatField extends FormatElement {

	private String dataName;
	private String formula;
	private int len;
	private char padChar = ' ';
	private String alignment = "left";

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public void setLen(int len) {
		this.len = len;
	}

	/**
	 * The first character of value pads the field.
	 */
	public void setPadChar(String value) {
		this.padChar = value.charAt(0);
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public void format(StringBuffer output, Context context) throws Exception {
		output.append(FormatUtil.toFixedLen(getValue(context, (KeyedCollection) context.getDataElement()), len, padChar, alignment));
	}

	public void format(ByteArrayOutputStream out, Context context) throws Exception {
		out.write(FormatUtil.toFixedLen(getValue(context, (KeyedCollection) context.getDataElement()).getBytes(), len, (byte) padChar, alignment));
	}

	public void format(StringBuffer output, DataElement element) throws Exception {
		output.append(FormatUtil.toFixedLen(getValue(null, (KeyedCollection) element), len, padChar, alignment));
	}

	public void format(ByteArrayOutputStream out, DataElement element) throws Exception {
		out.write(FormatUtil.toFixedLen(getValue(null, (KeyedCollection) element).getBytes(), len, (byte) padChar, alignment));
	}

	/**
	 * The text of the field ("" when there is no value).
	 */
	private String getValue(Context context, KeyedCollection kColl) {
		FormatContext formatContext = new FormatContext();
		formatContext.context = context;
		formatContext.rootKColl = kColl;
		formatContext.formatElement = this;
		formatContext.operation = FormatContext.OP_FORMAT;
		String value = FormatUtil.getStringValue(dataName, formula, kColl, formatContext);
		return value == null ? "" : value;
	}

	public int unformat(String src, int offset, Context context) throws Exception {
		return store(context, src.substring(offset, offset + len), offset);
	}

	public int unformat(byte[] src, int offset, Context context) throws Exception {
		return store(context, new String(src, offset, len), offset);
	}

	public int unformat(String src, int offset, DataElement element) throws Exception {
		return store(element, src.substring(offset, offset + len), offset);
	}

	public int unformat(byte[] src, int offset, DataElement element) throws Exception {
		return store(element, new String(src, offset, len), offset);
	}

	/**
	 * Stores the field text without padding in dataName of target (a Context or a KeyedCollection);
	 * returns the offset after the field.
	 */
	private int store(Object target, String text, int offset) throws GENEException {
		if (dataName != null) {
			String value = FormatUtil.removePadChar(text, padChar, alignment);
			if (target instanceof Context)
				((Context) target).setDataValue(dataName, value);
			else
				((KeyedCollection) target).setDataValue(dataName, value);
		}
		return offset + len;
	}

	/**
	 * The field takes len characters (bytes).
	 */
	public int extract(Object src, int offset) {
		return len;
	}

	public String toString(int tabCount) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < tabCount; i++)
			buf.append("\t");
		buf.append("<FormatField id=\"").append(getName()).append("\" dataName=\"").append(dataName)
			.append("\" formula=\"").append(formula).append("\" len=\"").append(len).append("\" padChar=\"")
			.append(padChar).append("\" alignment=\"").append(alignment).append("\"/>");
		return buf.toString();
	}
}
