/*
 * Runs a paged select: the configured query is rewritten into a row-numbered subquery that keeps
 * only the rows of the requested page. When "recordSize" is absent from the context, the
 * definitions named in refSQL run first and are expected to set it. The query text is wrapped for
 * Oracle rownum or DB2 ROW_NUMBER(), then bounded by getPageIndex from the context's "maxLine" and
 * "targetPage". initialize must run before execute, since it builds the list of referenced
 * definitions.
 */
package com.aldarex.gene.jdbc.sql;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;
import com.aldarex.gene.jdbc.ConnectionManager;
import com.aldarex.gene.jdbc.GENEJDBCException;
import com.aldarex.gene.jdbc.RecordNotFoundException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.transaction.GENETransactionDef;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class PageSQLExecAction extends GENEAction
{
	/**
	 * The prefix, the row-number column text and the postfix are placed around the query's select
	 * list and its FROM part. Each postfix ends with "where " so that getPageIndex can append the
	 * bounds.
	 */
	private String pageSqlPrefix = "SELECT * FROM (";
	private String rowNumberSqlFixForDB2 = ",ROW_NUMBER() over() as aRowNumber";
	private String rowNumberSqlFixForOracle = ",rownum aRowNumber from ( select * ";
	private String pageSqlPostfixForDB2 = ") as temp  where ";
	private String pageSqlPostfixForOracle = ") temp1 ) temp where ";

	/**
	 * Compared case-insensitively; any value other than DB2 or ORACLE gets the DB2 form.
	 */
	private String DBType = "ORACLE";

	private String dataSourceName = null;
	private String sqlServiceName = null;
	private int trxType = GENETransactionDef.TRX_REQUIRED;

	private String refSQL = null;

	private String pageSQL = null;

	private List sqlDefineRef = null;

	/**
	 * Splits refSQL on ';' into definition ids, and StringTokenizer drops empty pieces; a null or
	 * empty refSQL leaves the list empty.
	 */
	public void initialize(){
		sqlDefineRef = new ArrayList();
		if( refSQL != null && !"".equals( refSQL ) ){
			java.util.StringTokenizer sqls = new java.util.StringTokenizer( refSQL, ";" );
			while( sqls.hasMoreTokens() ){
				String sqlDefineName = (String) sqls.nextElement();
				sqlDefineRef.add( sqlDefineName );
			}
		}
	}

	public String execute( Context context ) throws GENEException{

		long beginTime = System.currentTimeMillis();

		DataSource dataSource = null;
		SQLExecService sqlService = null;
		Connection connection = null;

		if( dataSourceName != null && dataSourceName.length() != 0 ){
			dataSource = (DataSource)context.getService( dataSourceName );
		}

		if( dataSource == null ){
			throw new GENEException( "dataSource named \"" + dataSourceName + "\"is not found in JDBCSQLExecAction:" + this.toString() );
		}

		if( sqlServiceName != null && sqlServiceName.length() != 0 ){
			sqlService = (SQLExecService)context.getService( sqlServiceName );
		}

		if( sqlService == null ){
			throw new GENEException( "JDBCSQLExecService not set for JDBCSQLAction:" + this.toString() );
		}

		try{
			String recordSizeStr = (String)context.getDataValue( "recordSize" );

			connection = ConnectionManager.getConnection( dataSource );
			// The counting definitions run only when recordSize is not already in the context, so
			// a total already present is reused without running them again.
			if( recordSizeStr == null ){
				for( int i = 0; i < sqlDefineRef.size(); i++ ){
					String sqlId = (String)sqlDefineRef.get( i );
					SQLDefine aDefine = (SQLDefine)context.getService( sqlId );
					if( aDefine == null ){
						GENELog.log( GENEConstance.GENE_JDBC, GENELog.ERROR, 0, "JDBCSQLDefine [" + sqlId + "] not valid!" );
						throw new GENEException( "JDBCSQLDefine [" + sqlId + "] not valid!" );
					}
					sqlService.executeSQLDef( aDefine, context, connection );
				}

				// Re-read after the definitions run; if none of them set it, parseInt gets null
				// and throws, and the catch below reports this as a GENEException.
				recordSizeStr = (String)context.getDataValue( "recordSize" );
			}
			int recordSize = Integer.parseInt( recordSizeStr );
			SQLDefine pageDefine = (SQLDefine)context.getService( pageSQL );
			// A new definition carries the page definition's settings with rewritten SQL, so the
			// configured definition's SQL text is not altered; its type is forced to select.
			SQLDefine tempSQLDefine = new SQLDefine();
			tempSQLDefine.setErrorCode( pageDefine.getErrorCode() );
			tempSQLDefine.setErrorMessage( pageDefine.getErrorMessage() );
			tempSQLDefine.setICollName( pageDefine.getICollName() );
			tempSQLDefine.setInput( (SQLParameterCollection)pageDefine.getInParamaters() );
			tempSQLDefine.setMaxRecords( pageDefine.getMaxRecords() );
			tempSQLDefine.setOutput( (SQLParameterCollection)pageDefine.getOutParamaters() );
			tempSQLDefine.setSqlType( "select" );
			String tempSql = pageDefine.getSQLStr();
			// Uses the first " FROM" in any case; the statement keeps its own case, so literals
			// and quoted names stay as written. When there is none, index is -1 and substring
			// throws, which is reported as a GENEException.
			java.util.regex.Matcher from = java.util.regex.Pattern.compile( " FROM", java.util.regex.Pattern.CASE_INSENSITIVE ).matcher( tempSql );
			int index = from.find() ? from.start() : -1;// 该处有BUG,无法处理嵌套select
			if( DBType.equalsIgnoreCase( "DB2" ) ){
				// Example for DB2: "SELECT a FROM t" becomes "SELECT * FROM (SELECT a,ROW_NUMBER()
				// over() as aRowNumber FROM t) as temp  where ".
				tempSql = pageSqlPrefix + tempSql.substring( 0, index ) + rowNumberSqlFixForDB2 + tempSql.substring( index ) + pageSqlPostfixForDB2;
			}
			else if( DBType.equalsIgnoreCase( "ORACLE" ) ){
				// Example for Oracle: "SELECT a FROM t" becomes "SELECT * FROM (SELECT a,rownum
				// aRowNumber from ( select *  FROM t) temp1 ) temp where ", which numbers the
				// inner query's rows as aRowNumber.
				tempSql = pageSqlPrefix + tempSql.substring( 0, index ) + rowNumberSqlFixForOracle + tempSql.substring( index ) + pageSqlPostfixForOracle;
			}
			else{	
				tempSql = pageSqlPrefix + tempSql.substring( 0, index ) + rowNumberSqlFixForDB2 + tempSql.substring( index ) + pageSqlPostfixForDB2;
			}
			tempSql = getPageIndex( context, tempSql, recordSize );
			tempSQLDefine.setSQLStr( tempSql );
			sqlService.executeSQLDef( tempSQLDefine, context, connection );
			long timeCost = System.currentTimeMillis() - beginTime;
			GENELog.log( GENEConstance.GENE_TIME_CONSUMING, GENELog.INFO, 0, "The SQLService" + sqlServiceName + ",times= " + timeCost, null );
			return "0";
		}
		catch( RecordNotFoundException e ){
			// A not-found result from either the counting definitions or the page query yields
			// "2".
			return "2";
		}
		catch( GENEJDBCException je ){
			throw je;
		}
		catch( Exception e ){
			throw new GENEException( e );
		}
		finally{
			if( connection != null )
				ConnectionManager.releaseConnection( dataSource, connection );
		}
	}

	public GENETransactionDef getTransactionDef(){
		return new GENETransactionDef( trxType );
	}

	public void setTransactionType( String value ){
		if( "TRX_REQUIRED".equals( value ) )// default
		{
			trxType = GENETransactionDef.TRX_REQUIRED;
		}
		else if( "TRX_REQUIRE_NEW".equals( value ) ){
			trxType = GENETransactionDef.TRX_REQUIRE_NEW;
		}
	}

	public void setDataSource( String dataSourceName ){
		this.dataSourceName = dataSourceName;
	}

	public void setSqlService( String sqlServiceName ){
		this.sqlServiceName = sqlServiceName;
	}

	public void setRefSQL( String refSQL ){
		this.refSQL = refSQL;
	}

	public String getPageSQL(){
		return pageSQL;
	}

	public void setPageSQL( String pageSQL ){
		this.pageSQL = pageSQL;
	}

	/**
	 * Reads the page size "maxLine" (default 10) and the 1-based "targetPage" (default 1), writing
	 * each default back to the context when it is absent. It then appends aRowNumber bounds to
	 * sql, which must already end ready for a condition.
	 */
	public String getPageIndex( Context context, String sql, int recordSize ) throws Exception{
		String curSql = sql;

		int begin = 0;
		int end = 0;

		String maxLineStr = (String)context.getDataValue( "maxLine" );
		String targetPageStr = (String)context.getDataValue( "targetPage" );

		int maxLine = 10;
		if( maxLineStr != null )
			maxLine = Integer.parseInt( maxLineStr );
		else
			context.setDataValue( "maxLine", "10" );

		int targetPage = 1;
		if( targetPageStr != null )
			targetPage = Integer.parseInt( targetPageStr );
		else
			context.setDataValue( "targetPage", "1" );

		// Example: maxLine 10, targetPage 3 and recordSize 25 give begin 20 and end 25, selecting
		// rows 21 to 25, because the end is capped at recordSize.
		begin = maxLine * ( targetPage - 1 );
		if( maxLine * targetPage > recordSize ){
			end = recordSize;
		}
		else{
			end = maxLine * targetPage;
		}
		curSql += "aRowNumber>" + begin + " AND aRowNumber<=" + end;

		return curSql;
	}

	public String getDBType(){
		return this.DBType;
	}

	public void setDBType( String type ){
		this.DBType = type;
	}

}
