/*
 * Runs one SQLDefine on a given JDBC connection, binding inputs from a Context by parameter index
 * and writing results back into it. A select fills context fields from one row, or fills a named
 * indexed collection with many rows; other types run as updates whose count is only logged. Each
 * call past the connection check is counted in the shared AccessInfo and timed, and a slow call
 * raises a JMX warning while alarms are on. Failures other than a missing row put the define's
 * error code and message into the context and are rethrown wrapped.
 */
package com.aldarex.gene.jdbc.sql;

import com.aldarex.gene.accesscontrol.AccessInfo;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.jdbc.GENEJDBCException;
import com.aldarex.gene.jdbc.RecordNotFoundException;
import com.aldarex.gene.jmx.support.GENEJMXManager;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.service.GENEService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class SQLExecService extends GENEService {
	
	
	/**
	 * Static, so every instance shares this threshold in milliseconds; with the default 1000, a
	 * call taking 1500 ms sends a warning.
	 */
	static long alarmResponseTime = 1000;
	AccessInfo accessInfo = new AccessInfo();
	boolean alarmOpened = true;
	/**
	 * Guards accessInfo, whose newAccess and endAccess calls are paired around each execution.
	 */
	Object syncObj = new Object();

	public void executeSQLDef(SQLDefine sqlDefInfo, Context context, Connection conn) 
	throws RecordNotFoundException, GENEJDBCException {
		if (conn==null) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR,0, "Database connection not established!");
			throw new GENEJDBCException("Database connection not established! ");
		}
		synchronized (syncObj) {
	    	accessInfo.newAccess();
	    }
	    long beginTime = System.currentTimeMillis();
	    
		List inParams = sqlDefInfo.getInParamaters();
		List outParams = sqlDefInfo.getOutParamaters();
		String SQLStr = sqlDefInfo.getSQLStr();
		
		GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "Execute SQL : " + SQLStr,null);
		String iCollName = sqlDefInfo.getICollName();
		int maxRecords = sqlDefInfo.getMaxRecords();
		
		PreparedStatement pState = null;
		try {
			pState = conn.prepareStatement(SQLStr);
			
			// Each input value must be a String in the context; a failed cast or type check is
			// wrapped as GENEJDBCException below, and a null value is bound through setNull with
			// the parameter's dataType.
			for (int i=0; i<inParams.size(); i++) {
				SQLParameter aParam = (SQLParameter)inParams.get(i);
				String value = (String)context.getDataValue(aParam.dataName);
				// Do Validate Data Type!
				if (!aParam.validateType(value)) {
					throw new GENEException("Data type is not identical:paramIdx="+aParam.paramIdx
							+",dataName="+aParam.dataName+",dataValue="+value);
				}
				if (value!=null) {
					pState.setObject(aParam.paramIdx, value);
				} else {
					pState.setNull(aParam.paramIdx, aParam.dataType);
				}
				GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "The column ["
					 + aParam.paramIdx + "]:" + aParam.dataName + " = " + value,null);
			}
			
			if (sqlDefInfo.getSqlType() == SQLDefine.SQL_SELECT) {
				ResultSet rs = pState.executeQuery();
				IndexedCollection iColl = null;
				KeyedCollection kColl = null;
				// With a collection name, rows up to maxRecords replace whatever the indexed
				// collection held before.
				if (iCollName != null) {	
					iColl = (IndexedCollection)context.getDataElement(iCollName);
					iColl.clear();
					kColl = (KeyedCollection) iColl.getDataElement();
					int idx = 0;
					while (rs.next()) {
						// Each row clones the element added for the previous row (the first row
						// clones the collection's template), adds it, then sets its output fields,
						// trimming values and keeping nulls.
						kColl = (KeyedCollection)kColl.clone();		
						iColl.addDataElement(kColl);
						idx++;
						for (int i=0; i<outParams.size(); i++) {
							SQLParameter aParam = (SQLParameter)outParams.get(i);
							String value = rs.getString(aParam.paramIdx);
							value = (value==null) ? null : value.trim();
							kColl.setDataValue(aParam.dataName, value);
						}
						// With maxRecords 3 and ten rows, idx reaches 3 after the third row and
						// the loop stops.
						if (maxRecords > 0 && idx >= maxRecords)
							break;
					}
					rs.close();
					pState.close();
					// Cleared so the finally block does not close the statement again.
					pState = null;
					if (idx ==0) {
						throw new RecordNotFoundException("No record found in execute SQL[" + SQLStr + "]!");
					}
					GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, idx + " records has been retrieved.",null);
					return;
				}			
				// Single Row Result
				if (!rs.next()) {
					rs.close();
					pState.close();
					pState = null;
					throw new RecordNotFoundException("No record found in execute SQL[" + SQLStr + "]!");
				}
				for (int i=0; i<outParams.size(); i++) {
					SQLParameter aParam = (SQLParameter)outParams.get(i);
					String value = rs.getString(aParam.paramIdx);
					value = (value==null) ? null : value.trim();
					context.setDataValue(aParam.dataName, value);
				}
				rs.close();
				GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "1 records has been retrieved.",null);
			} else {
				int retNum = pState.executeUpdate();
				String retMsg =  retNum + " records has been ";
				// Update and any other non-select type share the updated wording.
				switch (sqlDefInfo.getSqlType()) {
					case SQLDefine.SQL_INSERT: retMsg += "inserted."; break;
					case SQLDefine.SQL_DELETE: retMsg += "deleted."; break;
					default : retMsg += "updated."; break;
				}
				GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, retMsg,null);
			}
		} catch (RecordNotFoundException re) {
			throw re;
		} catch (SQLException se) {
			setErrorInfo(context, sqlDefInfo.getErrorCode(), sqlDefInfo.getErrorMessage());
			throw new GENEJDBCException("Failed to execute SQL["+SQLStr+"]!", se);
		} catch (Exception e) {
			setErrorInfo(context, sqlDefInfo.getErrorCode(), sqlDefInfo.getErrorMessage());
			throw new GENEJDBCException("JDBCSQLExecService["+this.getName()+"].execute", e);
		} finally {	
			if (pState != null) {
				try { pState.close(); pState = null; } catch (Exception e) {}
			}
			
			// Elapsed milliseconds, measured here so failed calls are timed and counted too.
			long endTime = System.currentTimeMillis() - beginTime;
	    	if (endTime>alarmResponseTime && alarmOpened) {
				StringBuffer buf = new StringBuffer("Warning!!! Sql execute time="
						+ endTime + " over(>) " + alarmResponseTime);
				buf.append("\nSQLDefineID=" + sqlDefInfo.getName());
				buf.append(" sqlType=" + sqlDefInfo.getSqlType());				
				// A failure to send the notification is swallowed so it cannot replace the SQL
				// call's own result or exception.
				try {
					GENEJMXManager.sendLogNotification(
						this, 
						"JDBCMBean", 
						"WARNING", 
						buf.toString());
				} catch (Exception ee) { }			
			}
			synchronized (syncObj) {
				accessInfo.endAccess(endTime);
			}	
		}
	}
	
	/**
	 * Copies non-blank error code and message into the context fields errorCode and errorMsg,
	 * trying setDataValue first and adding the field when it does not exist; any other exception
	 * is dropped so the caller's JDBC exception is the one thrown.
	 */
	private void setErrorInfo(Context context, String errorCode, String errorMsg){
		try{
			if (errorCode != null && errorCode.trim().length() != 0) {
				try{
					context.setDataValue("errorCode", errorCode);
				}catch(ObjectNotFoundException ex){
					context.addDataField("errorCode", errorCode);
				}
			}
			
			if (errorMsg != null && errorMsg.trim().length() != 0) {
				try{
					context.setDataValue("errorMsg", errorMsg);
				}catch(ObjectNotFoundException ex){
					context.addDataField("errorMsg", errorMsg);
				}
			}
		}catch(Exception ex){
			
		}
	}

	@Override
	public void initialize() {
	}
	
	public AccessInfo getAccessInfo() {
		return this.accessInfo;
	}
	public boolean isAlarmOpened() {
		return alarmOpened;
	}

	public void setAlarmOpened(boolean notifyDo) {
		this.alarmOpened = notifyDo;
	}

	public static long getAlarmResponseTime() {
		return alarmResponseTime;
	}

	public static void setAlarmResponseTime(long notifyInterval) {
		alarmResponseTime = notifyInterval;
	}

}
