/*
 * Wraps a nested format element and picks byte or character mode with the isBin flag. The public
 * format methods create a ByteArrayOutputStream or StringBuffer, pass it to the nested element's
 * matching format overload, and return a byte[] or String. unFormat casts its source the same way
 * and starts the nested element's unformat at offset 0. The buffer-level format overloads do
 * nothing in this class, and the offset-level unformat and extract return -1, so output depends on
 * the nested element.
 */
package com.aldarex.gene.format;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.DataElement;

import java.io.ByteArrayOutputStream;

public class FormatElement {

	private String name;
	/**
	 * format, unFormat and toString dereference this without a null check, so setFormatElement
	 * must be called before them; getLength instead returns -1 when it is missing.
	 */
	private FormatElement formatElement;
	/**
	 * True means byte mode with byte[] in and out, false means String mode; unFormat casts its
	 * source to match, so a source of the other type fails with ClassCastException.
	 */
	private boolean isBin = false;
	private boolean required = false;

	public FormatElement() {
	}
	
	public FormatElement(String name) {
		this.name = name;
	}

	public void setId(String id) {
		name = id;
	}

	public void setIsBin(boolean value) {
		this.isBin = value;
	}

	public boolean isBin() {
		return isBin;
	}

	public Object format(Context context) throws GENEFormatException {
		try {
			if (isBin) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				formatElement.format(bo, context);
				return bo.toByteArray();
			} else {
				StringBuffer buf = new StringBuffer();
				formatElement.format(buf, context);
				return buf.toString();
			}
		} catch (GENEFormatException fe) {
			throw fe;
		} catch (Exception e) {
			// Any other failure from the delegate, including a missing delegate, reaches the
			// caller as a GENEFormatException.
			throw new GENEFormatException(e);
		}
	}

	public Object format(DataElement element) throws GENEFormatException {
		try {
			if (isBin) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				formatElement.format(bo, element);
				return bo.toByteArray();
			} else {
				StringBuffer buf = new StringBuffer();
				formatElement.format(buf, element);
				return buf.toString();
			}
		} catch (GENEFormatException fe) {
			throw fe;
		} catch (Exception e) {
			throw new GENEFormatException(e);
		}
	}

	public void format(ByteArrayOutputStream out, Context context) throws Exception {
	}

	public void format(StringBuffer output, Context context) throws Exception {
	}

	public void format(ByteArrayOutputStream out, DataElement element) throws Exception {
	}

	public void format(StringBuffer output, DataElement element) throws Exception {
	}

	public void unFormat(Object src, Context context) throws Exception {
		if (isBin) {
			// Parsing starts at offset 0 and the returned end offset is discarded; exceptions pass
			// through unwrapped, unlike in format.
			formatElement.unformat((byte[]) src, 0, context);
		} else {
			formatElement.unformat((String) src, 0, context);
		}
	}

	public void unFormat(Object src, DataElement element) throws Exception {
		if (isBin) {
			formatElement.unformat((byte[]) src, 0, element);
		} else {
			formatElement.unformat((String) src, 0, element);
		}
	}

	/**
	 * Base overloads parse nothing and report -1 for every kind of source and target.
	 */
	public int unformat(byte[] src, int offset, Context context) throws Exception {
		return -1;
	}

	public int unformat(String src, int offset, Context context) throws Exception {
		return -1;
	}

	public int unformat(byte[] src, int offset, DataElement element) throws Exception {
		return -1;
	}

	public int unformat(String src, int offset, DataElement element) throws Exception {
		return -1;
	}

	public int extract(Object src, int offset) throws GENEFormatException {
		return -1;
	}

	public int locate(Object src, int offset) throws GENEFormatException {
		return offset;
	}

	public void setFormatElement(FormatElement formatElement) {
		this.formatElement = formatElement;
	}

	public String toString() {
		return toString(0);
	}

	/**
	 * Renders an XML-like fmtDef block with tabCount tabs of indent, the id and isBin attributes,
	 * and then the delegate's own rendering one level deeper.
	 */
	public String toString(int tabCount) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < tabCount; i++) {
			buf.append("\t");
		}
		buf.append("<fmtDef id=\"");
		buf.append(getName());
		buf.append("\" isBin=\"");
		buf.append(String.valueOf(this.isBin));
		buf.append("\">\n");
		buf.append(formatElement.toString(tabCount + 1));
		for (int i = 0; i < tabCount; i++) {
			buf.append("\t");
		}
		// The indent tabs come before this newline, so they end the previous line and the closing
		// tag starts at column 0.
		buf.append("\n</fmtDef>");

		return buf.toString();
	}

	public String getName() {
		return this.name;
	}

	public FormatElement getFormatElement() {
		return this.formatElement;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * Length is the delegate's extract from offset 0; a delegate that is not a FormatField, a null
	 * delegate or any extract failure gives -1.
	 */
	public int getLength(Object src) {
		try {
			return ((FormatField) formatElement).extract(src, 0);
		} catch (Exception e) {
			return -1;
		}
	}
}
