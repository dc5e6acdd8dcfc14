/*
 * Runs a named JDBCSQLExecService as one flow action step, on a connection taken from a named data
 * source. Both are looked up in the context by the names given to setDataSource and setSqlService,
 * so those setters must run before execute. The outcome string is "0" when every definition ran
 * and "2" when a query found no row. A connection that was obtained is always handed back.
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

import javax.sql.DataSource;

public class JDBCSQLExecAction extends GENEAction
{
	private String dataSourceName = null;
	private String sqlServiceName = null;
	private int trxType = GENETransactionDef.TRX_REQUIRED;

	public JDBCSQLExecAction(){}

	public String execute( Context context ) throws GENEException
	{

		DataSource dataSource = null;
		JDBCSQLExecService sqlService = null;
		Connection connection = null;
		long beginTime = System.currentTimeMillis();

		// A null or empty name is treated like an unknown data source: the check below throws
		// before any connection is taken.
		if( dataSourceName != null && dataSourceName.length() != 0 )
		{
			dataSource = (DataSource) context.getService( dataSourceName );
		}
		if( dataSource == null )
		{
			throw new GENEException( "dataSource named \"" + dataSourceName + "\"is not found in JDBCSQLExecAction:" + toString() );
		}

		if( sqlServiceName != null && sqlServiceName.length() != 0 )
		{
			sqlService = (JDBCSQLExecService) context.getService( sqlServiceName );
		}
		if( sqlService == null )
		{
			throw new GENEException( "JDBCSQLExecService not set for JDBCSQLAction:" + toString() );
		}
		try
		{
			// Inside the try so that the finally block returns the connection on every path; if
			// getConnection itself fails, connection stays null and nothing is released.
			connection = ConnectionManager.getConnection( dataSource );
			sqlService.execute( context, connection );
			long timeCost = System.currentTimeMillis() - beginTime;
			GENELog.log( GENEConstance.GENE_TIME_CONSUMING, GENELog.INFO, 0,
					"The TableService:" + sqlServiceName + ",times=" + timeCost, null );
			return "0";
		}
		catch( RecordNotFoundException e )
		{
			// No row is a normal outcome reported as "2", not an error; definitions after the one
			// that found nothing are not run.
			return "2";
		}
		catch( GENEJDBCException je )
		{
			// Rethrown unchanged so the caller keeps the JDBC-specific type; every other failure
			// is wrapped below.
			throw je;
		}
		catch( Exception e )
		{
			throw new GENEException( e );
		}
		finally
		{
			if( connection != null )
				ConnectionManager.releaseConnection( dataSource, connection );
		}
	}

	public void setTransactionType( String value )
	{
		// An unknown value keeps the previous setting, which starts as TRX_REQUIRED.
		if( "TRX_REQUIRED".equals( value ) )//default
		{
			trxType = GENETransactionDef.TRX_REQUIRED;
		}
		else if( "TRX_REQUIRE_NEW".equals( value ) )
		{
			trxType = GENETransactionDef.TRX_REQUIRE_NEW;
		}
	}

	public GENETransactionDef getTransactionDef()
	{
		return new GENETransactionDef( trxType );
	}

	public void setDataSource( String dataSourceName )
	{
		this.dataSourceName = dataSourceName;
	}

	public void setSqlService( String sqlServiceName )
	{
		this.sqlServiceName = sqlServiceName;
	}
}
