package com.aldarex.gene.jdbc.table;

import com.aldarex.gene.jdbc.sql.SQLParameter;

import java.sql.Types;

/**
 * Maps one table column to one context data name; dataType is a java.sql.Types code (default
 * VARCHAR).
 */
public class TableColumn {
	String columnName;
	String dataName;
	private int dataType = Types.VARCHAR;
	private String tableName;

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/**
	 * Name of the owning table, set by TableDefine.addColumn.
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Returns "table.column", as used in select lists over several tables.
	 */
	public String getFullColumnName() {
		return tableName + "." + columnName;
	}

	/**
	 * Null is accepted; a numeric column needs a value that parses as a number.
	 */
	public boolean validateType(Object value) {
		return SQLParameter.validateType(dataType, value);
	}
}
