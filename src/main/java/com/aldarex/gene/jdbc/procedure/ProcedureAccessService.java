package com.aldarex.gene.jdbc.procedure;

import com.aldarex.gene.service.GENEService;

/**
 * Stored-procedure service; holds the alarm threshold in ms that JDBCMBean reads and sets, as
 * SQLExecService and TableService do.
 */
public class ProcedureAccessService extends GENEService {

	static long alarmResponseTime = 1000;

	public static long getAlarmResponseTime() {
		return alarmResponseTime;
	}

	public static void setAlarmResponseTime(long notifyInterval) {
		alarmResponseTime = notifyInterval;
	}
}
