package com.aldarex.gene.jdbc.table;

/**
 * Metadata of one column, read from "Select * from T Where 1=0"; the services read its type.
 */
public class ColumnDataMeta {
	private final int columnType;

	public ColumnDataMeta(String columnName, String columnTypeName, int columnType) {
		this.columnType = columnType;
	}

	/**
	 * Returns the java.sql.Types code.
	 */
	public int getColumnType() {
		return columnType;
	}
}
