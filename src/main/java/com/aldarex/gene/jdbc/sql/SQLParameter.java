package com.aldarex.gene.jdbc.sql;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * One SQL parameter: paramIdx is the 1-based '?' index for input and the result column index for
 * output, dataName the context field, dataType a java.sql.Types code (default VARCHAR).
 */
public class SQLParameter {
	int paramIdx;
	String dataName;
	int dataType = Types.VARCHAR;

	public void setParamIdx(int paramIdx) {
		this.paramIdx = paramIdx;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/**
	 * Null is accepted (bound as SQL NULL).
	 */
	public boolean validateType(String value) {
		return validateType(dataType, value);
	}

	/**
	 * True when value fits a column of the given java.sql.Types code: null always does, numeric
	 * types need a number or a string that parses as one, other types take anything.
	 */
	public static boolean validateType(int dataType, Object value) {
		switch (dataType) {
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
		case Types.FLOAT: case Types.REAL: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
			if (value == null || value instanceof Number) {
				return true;
			}
			try {
				new BigDecimal(value.toString().trim());
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		default:
			return true;
		}
	}
}
