/*
 * Management bean exposing the alarm response times of the table, SQL and procedure services.
 * These are static, so changes made here apply class-wide.
 */
package com.aldarex.gene.jdbc;

import com.aldarex.gene.jdbc.procedure.ProcedureAccessService;
import com.aldarex.gene.jdbc.sql.SQLExecService;
import com.aldarex.gene.jdbc.table.TableService;
import com.aldarex.gene.service.GENEService;

public class JDBCMBean extends GENEService{
	
	public static final String JDBC_MBEAN_ID = "JDBCMBean";
	
	/**
	 * Each fixed getter and setter passes straight to one service's static alarm time; the
	 * type-keyed pair below does the same by name.
	 */
	public long getTableServiceNotifyTimeOut(){
		return TableService.getAlarmResponseTime();
	}
	
	public long getSQLServiceNotifyTimeOut(){
		return SQLExecService.getAlarmResponseTime();
	}
	
	public long getProcedureServiceNotifyTimeOut(){
		return ProcedureAccessService.getAlarmResponseTime();
	}
	
	public void setTableServiceNotifyTimeOut(long timeOut){
		TableService.setAlarmResponseTime(timeOut);
	}
	
	public void setSQLServiceNotifyTimeOut(long timeOut){
		SQLExecService.setAlarmResponseTime(timeOut);
	}
	
	public void setProcedureServiceNotifyTimeOut(long timeOut){
		ProcedureAccessService.setAlarmResponseTime(timeOut);
	}	
	
	/**
	 * The type is upper-cased first, so "sql" selects SQLExecService. An unknown type changes
	 * nothing, and a null type throws NullPointerException.
	 */
	public void setDBNotifyTimeOut(String type, long timeOut){
		type = type.toUpperCase();
		if("TABLE".equals(type)){
			TableService.setAlarmResponseTime(timeOut);
		}else if("SQL".equals(type)){
			SQLExecService.setAlarmResponseTime(timeOut);
		}else if("PROCEDURE".equals(type)){
			ProcedureAccessService.setAlarmResponseTime(timeOut);
		}
	}
	
	public long getDBNotifyTimeOut(String type){
		type = type.toUpperCase();
		// -1 is returned when type matches none of TABLE, SQL or PROCEDURE.
		long timeOut = -1;
		if("TABLE".equals(type)){
			timeOut = TableService.getAlarmResponseTime();
		}else if("SQL".equals(type)){
			timeOut = SQLExecService.getAlarmResponseTime();
		}else if("PROCEDURE".equals(type)){
			timeOut = ProcedureAccessService.getAlarmResponseTime();
		}
		return timeOut;
	}
}
