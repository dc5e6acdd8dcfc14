package com.aldarex.gene.jdbc.table;

import com.aldarex.gene.service.GENEService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Definition of one table for TableService: name, schema, columns and sequence column, so that one
 * shared TableService can work on many tables.
 */
public class TableDefine extends GENEService {
	private String schema;
	private String tableName;
	private String sequenceNoColumn;
	private String sequenceNoName;
	private List columns = new ArrayList();
	/** Cache of column metadata: table name to a HashMap of column name to ColumnDataMeta. */
	private HashMap tableColumnDataMetas = new HashMap();

	/**
	 * Returns schema + "." + tableName when a schema is set, else tableName.
	 */
	public String getTableName() {
		if (schema != null && schema.trim().length() != 0) {
			return schema + "." + tableName;
		}
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * Adds a column and gives it this table's name.
	 */
	public void addColumn(TableColumn column) {
		column.setTableName(getTableName());
		columns.add(column);
	}

	public List getColumns() {
		return columns;
	}

	public String getSequenceNoColumn() {
		return sequenceNoColumn;
	}

	public void setSequenceNoColumn(String sequenceNoColumn) {
		this.sequenceNoColumn = sequenceNoColumn;
	}

	public String getSequenceNoName() {
		return sequenceNoName;
	}

	public void setSequenceNoName(String sequenceNoName) {
		this.sequenceNoName = sequenceNoName;
	}

	public HashMap getTableColumnDataMetas() {
		return tableColumnDataMetas;
	}
}
