package com.aldarex.gene.data;

/**
 * A named value with an optional data type id (a GENEDataType of the factory's data type definitions).
 */
public class DataField extends DataElement {

	private Object value;
	private String dataType;
	private boolean append;
	private boolean required;

	public DataField() {
	}

	public DataField(String name) {
		setName(name);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public boolean isAppend() {
		return append;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	/**
	 * A required field must be posted (checked by GENEModelUpdater).
	 */
	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * Copies name, value, data type, append and required; the value itself is shared.
	 */
	public Object clone() {
		DataField field = new DataField(getName());
		field.setValue(value);
		field.setDataType(dataType);
		field.setAppend(append);
		field.setRequired(required);
		return field;
	}

	/**
	 * Renders {@code <field id="n" value="v" dataType="t"/>}; value and dataType only when set.
	 */
	public String toString(int tabCount) {
		StringBuffer buf = indent(new StringBuffer(), tabCount);
		buf.append("<field id=\"").append(getName());
		if (value != null)
			buf.append("\" value=\"").append(value);
		if (dataType != null)
			buf.append("\" dataType=\"").append(dataType);
		buf.append("\"/>");
		return buf.toString();
	}
}
