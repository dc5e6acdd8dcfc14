/*
 * Runs an ordered list of JDBCSQLDef entries on a connection supplied by the caller, binding input
 * values from the context and writing query results back into it. execute walks the list in
 * insertion order and stops at the first definition that throws. For a select, rows go either into
 * a named indexed collection, one cloned keyed collection per row, or, when no collection name is
 * set, the first row's columns go straight into context fields. Failures set the definition's
 * error code and message in the context before being rethrown as GENEJDBCException. An empty
 * result is signalled by RecordNotFoundException.
 */
package com.aldarex.gene.jdbc.sql;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.jdbc.GENEJDBCException;
import com.aldarex.gene.jdbc.RecordNotFoundException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.service.GENEService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This service supplies SQL execution with jdbc.
 * SQL definitions can also be added at runtime.
 */

public class JDBCSQLExecService extends GENEService
{
	/*
	 * 此Table Action执行所要使用的XSQLDef信息列表(文件描述XSQL执行的输入和输出参数，SQL语句串以及异常发生时产生的错误信息)
	 */
	private List sqlDefs = null;

	public JDBCSQLExecService()
	{
		sqlDefs = new ArrayList();
	}

	/**
	 * Definitions run in the order they were added; adding the same one twice runs it twice.
	 */
	public void addJDBCSQLDef( JDBCSQLDef sqlDef )
	{
		sqlDefs.add( sqlDef );
	}

	public void execute( Context context, Connection connection ) throws RecordNotFoundException, GENEJDBCException
	{
		// A null connection makes the whole call a silent no-op.
		if( connection == null )
		{
			return;
		}
		JDBCSQLDef defInfo = null;
		for( int i = 0; i < sqlDefs.size(); i++ )
		{
			defInfo = (JDBCSQLDef) sqlDefs.get( i );
			executeSQLDef( defInfo, context, connection );
		}
	}

	public void executeSQLDef( JDBCSQLDef sqlDefInfo, Context context, Connection connection )
		throws RecordNotFoundException, GENEJDBCException
	{
		if( connection == null )
		{
			return;
		}

		List inParams = sqlDefInfo.getInParamaters();
		List outParams = sqlDefInfo.getOutParamaters();

		String SQLStr = sqlDefInfo.getSQLStr();
		String iCollName = sqlDefInfo.getICollName();
		int maxRecords = sqlDefInfo.getMaxRecords();

		PreparedStatement pState = null;
		try
		{
			pState = connection.prepareStatement( SQLStr );
			// set value of field to SQLRequest
			// 1. find DataType for parameter index
			// 2. check type
			// 3. set
			if( inParams != null )
				for( int i = 0; i < inParams.size(); i++ )
				{
					SQLParameter aParam = (SQLParameter) inParams.get( i );
					// Each input is read from the context as a String and bound at the parameter's
					// JDBC index, which counts from 1.
					String value = (String) context.getDataValue( aParam.dataName );
					if( aParam.validateType( value ) == false )
					{
						// Thrown inside the try, so the generic catch below turns it into a
						// GENEJDBCException after setting the error fields.
						throw new GENEException( "Data type is not identical:paramIdx=" + aParam.paramIdx + ",dataName=" + aParam.dataName + ",dataValue=" + value );
					}
					if( value != null )
					{
						pState.setObject( aParam.paramIdx, value );
					}
					else
					{
						// A missing value is bound as SQL NULL of the parameter's declared type,
						// since setObject cannot infer a type from null.
						pState.setNull( aParam.paramIdx, aParam.dataType );
					}
					GENELog.log( GENEConstance.GENE_FLOW, GENELog.INFO, 0, "The column [" + aParam.paramIdx + "]:" + aParam.dataName + " = " + value, null );
				}
			// Execute
			if( sqlDefInfo.getSqlType() == JDBCSQLDef.SQL_SELECT )
			{
				ResultSet rs = pState.executeQuery();
				IndexedCollection iColl = null;
				KeyedCollection kColl = null;
				if( iCollName != null )
				{
					// The collection's element serves as the row template. Each row clones the
					// keyed collection added for the previous row (the template for the first row)
					// and then overwrites the output fields, so fields not listed in outParams
					// carry over from the earlier row.
					iColl = (IndexedCollection) context.getDataElement( iCollName );
					kColl = (KeyedCollection) iColl.getDataElement();
					int idx = 0;
					while( rs.next() )
					{
						kColl = (KeyedCollection) kColl.clone();
						iColl.addDataElement( kColl );
						idx++;
						for( int i = 0; i < outParams.size(); i++ )
						{
							SQLParameter aParam = (SQLParameter) outParams.get( i );
							String value = rs.getString( aParam.paramIdx );
							// Values are trimmed so that CHAR padding does not reach the context;
							// null stays null.
							value = value == null ? null : value.trim();
							kColl.setDataValue( aParam.dataName, value );
						}
						// Example: maxRecords 5 with 12 matching rows adds 5 elements, while 0 or
						// -1 reads every row.
						if( maxRecords > 0 && idx >= maxRecords )
						{
							// Max Records is reached.
							break;
						}
					}
					rs.close();
					pState.close();
					// An empty result throws even though the statement succeeded;
					// JDBCSQLExecAction maps this to "2".
					if( idx == 0 )
					{
						// Record Not Found.
						throw new RecordNotFoundException( "No record found in execute SQL[" + SQLStr + "]!" );
					}
				}
				else
				{
					// Without a collection name only the first row is read, and further rows are
					// ignored.
					if( rs.next() )
					{
						for( int i = 0; i < outParams.size(); i++ )
						{
							SQLParameter aParam = (SQLParameter) outParams.get( i );
							String value = rs.getString( aParam.paramIdx );
							value = value == null ? null : value.trim();
							context.setDataValue( aParam.dataName, value );
						}
					}
					else
					{
						rs.close();
						pState.close();
						throw new RecordNotFoundException( "No record found in execute SQL[" + SQLStr + "]!" );
					}
				}
				rs.close();
			}
			else
			{
				pState.executeUpdate();
			}
			pState.close();
		}
		catch( RecordNotFoundException re )
		{
			// Rethrown before the generic catch so that "no record" is not turned into an error
			// with the error fields set.
			throw re;
		}
		catch( SQLException se )
		{
			setErrorInfo( context, sqlDefInfo.getErrorCode(), sqlDefInfo.getErrorMessage() );
			throw new GENEJDBCException( "Failed to execute SQL[" + SQLStr + "]!", se );
		}
		catch( Exception e )
		{
			setErrorInfo( context, sqlDefInfo.getErrorCode(), sqlDefInfo.getErrorMessage() );
			throw new GENEJDBCException( "JDBCSQLExecService[" + getName() + "].execute", e );
		}
		finally
		{
			if( pState != null )
			{
				try
				{
					pState.close();
				}
				catch( Exception e )
				{
				}
			}
		}
	}

	/**
	 * Writes only non-blank values, updating an existing field or adding it when it is missing.
	 * Any failure here is swallowed so that the original SQL exception is the one reported.
	 */
	private void setErrorInfo( Context context, String errorCode, String errorMsg )
	{
		try
		{
			if( errorCode != null && errorCode.trim().length() != 0 )
			{
				try
				{
					context.setDataValue( "errorCode", errorCode );
				}
				catch( ObjectNotFoundException e )
				{
					context.addDataField( "errorCode", errorCode );
				}
			}
			if( errorMsg != null && errorMsg.trim().length() != 0 )
			{
				try
				{
					context.setDataValue( "errorMsg", errorMsg );
				}
				catch( ObjectNotFoundException e )
				{
					context.addDataField( "errorMsg", errorMsg );
				}
			}
		}
		catch( Exception e )
		{
		}
	}
}
