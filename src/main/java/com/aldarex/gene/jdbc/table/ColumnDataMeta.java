package com.aldarex.gene.jdbc.table;

/**
 * Metadata of one column, read from "Select * from T Where 1=0".
 */
public class ColumnDataMeta {
	private final String columnName;
	private final String columnTypeName;
	private final int columnType;

	public ColumnDataMeta(String columnName, String columnTypeName, int columnType) {
		this.columnName = columnName;
		this.columnTypeName = columnTypeName;
		this.columnType = columnType;
	}

	/**
	 * Returns the java.sql.Types code.
	 */
	public int getColumnType() {
		return columnType;
	}
}
