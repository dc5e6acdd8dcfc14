/*
 * Base for flow actions that use a named data source. It resolves connections through
 * ConnectionManager so that they join any active transaction, and it reports its transaction type
 * through getTransactionDef.
 */
package com.aldarex.gene.jdbc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;
import com.aldarex.gene.transaction.GENETransaction;
import com.aldarex.gene.transaction.GENETransactionDef;
import com.aldarex.gene.transaction.TransactionSynchronizer;

import java.sql.Connection;

import javax.sql.DataSource;

public class JDBCAction extends GENEAction{

	protected String dataSourceName = null;
	private int trxType = GENETransactionDef.TRX_REQUIRED;
	
	/**
	 * Does no work and returns null.
	 */
	@Override
	public String execute(Context context) throws GENEException {
		return null;
	}
	
	protected Connection getConnection(Context context, DataSource dataSource) throws GENEJDBCException{
		
		// A null dataSource fails with a message that carries dataSourceName and this action.
		if(dataSource == null){
			throw new GENEJDBCException("dataSource named \"" + dataSourceName + "\" is not found in JDBCSQLExecAction:" + this.toString());
		}
		
		return ConnectionManager.getConnection(dataSource);
	}
	
    protected void releaseConnection(DataSource dataSource, Connection connection)throws GENEJDBCException{
        
        ConnectionManager.releaseConnection(dataSource, connection);
    }
    
    protected  GENETransaction getTransaction(Context context){
    	return TransactionSynchronizer.getTransaction();
    }
    
	/**
	 * Only the exact strings TRX_REQUIRED and TRX_REQUIRE_NEW are matched. Any other value,
	 * including null, keeps the current type, which is TRX_REQUIRED by default.
	 */
	public void setTransactionType(String value){
		if("TRX_REQUIRED".equals(value)){
			trxType = GENETransactionDef.TRX_REQUIRED;
		}else if("TRX_REQUIRE_NEW".equals(value)){
			trxType = GENETransactionDef.TRX_REQUIRE_NEW;
		}
	}
	
	@Override
	public GENETransactionDef getTransactionDef(){
		// Builds a new definition object on each call from the current trxType.
		return new GENETransactionDef(trxType);
	}
	
	public void setDataSource(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}
 
}
