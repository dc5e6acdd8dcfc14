/*
 * Holds one SQL statement's definition: the prepared-statement text, its kind, the input and
 * output parameter collections, an optional target collection name, a row limit and the error code
 * and message to report on failure. It only stores settings; JDBCSQLExecService reads them to bind
 * inputs, run the statement and place the results.
 */
package com.aldarex.gene.jdbc.sql;

import java.util.List;

public class JDBCSQLDef
{
	/**
	 * Kind codes returned by getSqlType; the service treats SQL_SELECT as a query and executes
	 * every other kind as an update.
	 */
	public final static int SQL_INSERT = 0;
	public final static int SQL_DELETE = 1;
	public final static int SQL_UPDATE = 2;
	public final static int SQL_SELECT = 3;

	private String id = null;

	/*
	 * SQL语句,表示为指定DBMS的语句串(PreparedStatement类型)
	 */
	private String SQLStr = null;

	/*
	 * 此XSQL调用成功后需要将执行结果放入的目标ICollName名。
	 */
	private String iCollName = null;

	/**
	 * 此次SQL执行最多支持的记录数，-1表示无限制
	 */
	private int maxRecords = -1;

	/**
	 * SQL执行过程中的输入参数化表列表
	 */
	private List inParams = null;

	/**
	 * SQL执行过程中的输出参数化表列表
	 */
	private List outParams = null;


	private String errorCode;
	private String errorMessage;

	/**
	 * Defaults to insert, so a definition whose type is never set runs as an update.
	 */
	private int sqlType = JDBCSQLDef.SQL_INSERT;

	public JDBCSQLDef(){}

	/**
	 * Stored as the List returned by getInParamaters; when it is null, no parameters are bound.
	 */
	public void setInput( SQLParameterCollection col )
	{
		inParams = col;
	}

	public void setOutput( SQLParameterCollection col )
	{
		outParams = col;
	}

	public int getSqlType()
	{
		return sqlType;
	}

	/**
	 * Matches lower-case names exactly; any other value, including null or "SELECT", leaves the
	 * current type unchanged.
	 */
	public void setSqlType( String value )
	{
		if( "insert".equals( value ) )
		{
			sqlType = JDBCSQLDef.SQL_INSERT;
		}
		else if( "delete".equals( value ) )
		{
			sqlType = JDBCSQLDef.SQL_DELETE;
		}
		else if( "update".equals( value ) )
		{
			sqlType = JDBCSQLDef.SQL_UPDATE;
		}
		else if( "select".equals( value ) )
		{
			sqlType = JDBCSQLDef.SQL_SELECT;
		}
	}

	public String getSQLStr()
	{
		return SQLStr;
	}

	public void setSQLStr( String value )
	{
		this.SQLStr = value;
	}

	public List getInParamaters()
	{
		return inParams;
	}

	public List getOutParamaters()
	{
		return outParams;
	}

	/*
	* 获取此SQL执行结果要存入的数据集Collection名
	*/
	public String getICollName()
	{
		return iCollName;
	}

	/*
	* 设置用于存放此SQL执行结果的集合IndexedCollection名称
	*/
	public void setICollName( String value )
	{
		this.iCollName = value;
	}
	public int getMaxRecords()
	{
		return maxRecords;
	}
	/**
	 * Only a positive value limits the rows read into a collection; zero and -1 both mean no
	 * limit.
	 */
	public void setMaxRecords( int value )
	{
		maxRecords = value;
	}

	/*
	* 设置此XSQL执行将要返回的错误码
	*/
	public void setErrorCode( String value )
	{
		errorCode = value;
	}

	/*
	* 获取此XSQL执行将要返回的错误码
	*/
	public String getErrorCode()
	{
		return errorCode;
	}

	/*
	* 获取此XSQL执行将要返回的错误信息
	*/
	public String getErrorMessage()
	{
		return errorMessage;
	}

	/*
	* 设置此XSQL执行将要返回的错误信息
	*/
	public void setErrorMessage( String value )
	{
		errorMessage = value;
	}
	/**
	 * Get SQL id
	 * @return SQL id
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Set SQL id
	 * @param id
	 */
	public void setId( String id )
	{
		this.id = id;
	}
}
