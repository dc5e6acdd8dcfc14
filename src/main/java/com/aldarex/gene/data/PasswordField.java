/*
 * A DataField whose toString writes a passwordField tag with id and data type, but shows any
 * non-null value as eight asterisks. clone copies name, value, data type and append flag into a
 * new PasswordField, so the real value still travels with copies.
 */
package com.aldarex.gene.data;

public class PasswordField extends DataField {
	public String toString(){
		return toString(0);
	}

	public String toString(int tabCount) {

		StringBuffer buf = new StringBuffer();
	
		for(int i = 0; i < tabCount; i++)
			buf.append("\t");
		
		buf.append("<passwordField id=\"");
		buf.append(getName());
		if (getValue() != null) {
			buf.append("\" value=\"");
			buf.append("********");
		}
		if (getDataType() != null) {
			buf.append("\" dataType=\"");
			buf.append(getDataType());
		}
		buf.append("\"/>");

		return buf.toString();
	}

	public Object clone(){
		DataField field = new PasswordField();
		field.setName(getName());
		field.setValue(getValue());
		field.setDataType(getDataType());
		field.setAppend(isAppend());
		
		return field;
	}
}
