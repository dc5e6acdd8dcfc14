/*
 * Holds the settings for one SQL statement: its text, its kind, ordered input and output parameter
 * lists, an optional target collection name with a row limit, and an error code and message. It
 * only stores values, and SQLExecService reads them on each call.
 */
package com.aldarex.gene.jdbc.sql;

import com.aldarex.gene.service.GENEService;

import java.util.List;

public class SQLDefine extends GENEService {
	
	public static final int SQL_INSERT = 0;
	public static final int SQL_DELETE = 1;
	public static final int SQL_UPDATE = 2;
	public static final int SQL_SELECT = 3;
	
	private String SQLStr = null;
	private String iCollName = null;
	/**
	 * Zero or less, including this default, means no row limit when rows are read into a named
	 * collection.
	 */
	private int maxRecords = -1;
	private List inParams = null;
	private List outParams = null;	
	private String errorCode;
	private String errorMessage;
	
    private int sqlType = SQL_INSERT;
	
	public void setInput(SQLParameterCollection col) {
		this.inParams = col;
	}

	public void setOutput(SQLParameterCollection col) {
		this.outParams = col;
	}
	
	public int getSqlType() {
		return sqlType;
	}
	/**
	 * Only the lower-case words insert, delete, update and select are recognised; any other text,
	 * or null, leaves the current type unchanged, so a new define stays an insert.
	 */
	public void setSqlType(String value) {
		if ("insert".equals(value))
			this.sqlType = SQL_INSERT;
		else if ("delete".equals(value))
			this.sqlType = SQL_DELETE;
		else if ("update".equals(value))
			this.sqlType = SQL_UPDATE;
		else if ("select".equals(value))
			this.sqlType = SQL_SELECT;
	}

	public String getSQLStr() {
		return SQLStr;
	}

	public void setSQLStr(String value) {
		SQLStr = value;
	}	

	public List getInParamaters() {
		return inParams;
	}
    
    public List getOutParamaters() {
    	return outParams;
    }
    
	public String getICollName() {
		return iCollName;
	}

	public void setICollName(String value) {
		iCollName = value;
	}

	
	public int getMaxRecords() {
		return maxRecords;
	}

	public void setMaxRecords(int value) {
		maxRecords = value;
	}
	public void setErrorCode(String value){
		this.errorCode = value;
	}
	
	public String getErrorCode(){
		return this.errorCode;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	public void setErrorMessage(String value){
		this.errorMessage = value;
	}
}
