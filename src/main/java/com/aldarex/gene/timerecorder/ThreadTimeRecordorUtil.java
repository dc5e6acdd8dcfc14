/*
 * Writes one access-log line per transaction. logStart stores the current time in the thread map
 * under START_TIME. logEnd computes the elapsed milliseconds from that time and fills in defaults
 * for missing fields. It then appends and clears the current thread's ThreadTimeRecordor
 * statistics and logs at info level to "<appName>.transAccess". The other logEnd and logEndUid
 * overloads only supply the app name, user id or host error code and call the eight-argument
 * logEnd.
 */
package com.aldarex.gene.timerecorder;

import java.util.Map;

import org.apache.log4j.Logger;

public class ThreadTimeRecordorUtil {
	public final static String START_TIME = "_START_TIME";
	/**
	 * Substituted for null fields in getLogMsg; these are public and non-final, so they can be
	 * changed for the whole process.
	 */
	public static String DEFAULT_USER_ID = "-";
	public static String DEFAULT_BRANCH_CODE = "99999";
	public static String DEFAULT_RETURN_CODE = "OK";
	public static String DEFAULT_APP_NAME = "GENE";
	public static String DEFAULT_SEQUENCE_NO = "0";

	public static long logStart(Map threadInfo) {
		long start = System.currentTimeMillis();
		threadInfo.put(START_TIME, new Long(start));
		return start;
	}
	/**
	 * With the recorder disabled: cost 120, txcode "pay_POST", userId null, branch "001",
	 * sequenceNo null, errCode null and hostErrCode "E9" give
	 * "T[pay_POST]:U[-]:B[001]:S[0]:R[OK,E9]:120".
	 */
	protected static String getLogMsg(long costTime,String  txcode, String userId, String branchCode, String sequenceNo,String errCode,String hostErrCode) {
		String msg = "";
		if (userId == null) {
			userId = DEFAULT_USER_ID;
		}
		if (branchCode == null) {
			branchCode = DEFAULT_BRANCH_CODE;
		}
		if (sequenceNo == null){
			sequenceNo = DEFAULT_SEQUENCE_NO;
		}
		if (errCode == null){
			errCode = DEFAULT_RETURN_CODE;
		}
        if (hostErrCode != null){
           errCode = errCode+","+hostErrCode ;
        } 
		msg += "T["+txcode+"]";
		msg += ":U["+userId+"]";
		msg += ":B["+branchCode+"]";
		msg += ":S["+sequenceNo+"]"; 
		msg += ":R["+errCode+"]";
		msg += ":"+costTime;
		//这里需要输出时间明细,上层不需要有过多关注
		if (ThreadTimeRecordor.isEnable()){
			msg += ":{" + ThreadTimeRecordor.getThreadValueStr()+"}"; 
			if ( ThreadTimeRecordor.isEnableMsg()){
				msg +="\n"+ ThreadTimeRecordor.getThreadMsgStr(); 
			} 
			// Resets this thread's statistics, so the next transaction on the same thread starts
			// from zero.
			ThreadTimeRecordor.clearThreadValue();  
		}
		return msg;
	}
	public static void logEnd(String appName,Map threadInfo,String txcode,String userId,String branchCode , String sequenceNo,String errCode,String hostErrCode) {
		long end = System.currentTimeMillis();
		// Without a START_TIME entry, start stays 0 and the cost becomes the current epoch
		// milliseconds.
		long start = 0;
		Long lStart = (Long) threadInfo.get(START_TIME);
		if (lStart != null) {
			start = lStart.longValue();
		} 
		long costTime = end - start;
		if (appName == null) {
			appName = DEFAULT_APP_NAME;
		}
		String logMsg = getLogMsg(costTime,txcode,userId,branchCode, sequenceNo,errCode,hostErrCode);
		Logger log  = Logger.getLogger(appName + ".transAccess");   
		log.info(logMsg);
	}
	public static void logEnd(String appName,Map threadInfo,String txcode,String branchCode , String sequenceNo,String errCode,String hostErrCode) {
		// A null userId is later written as DEFAULT_USER_ID.
		logEnd(appName,threadInfo,txcode,null,branchCode,sequenceNo,errCode,hostErrCode);
	} 
	public static void logEnd(Map threadInfo,String txcode,String branchCode , String sequenceNo,String errCode,String hostErrCode) {
		logEnd(DEFAULT_APP_NAME,threadInfo,txcode,branchCode,sequenceNo,errCode,hostErrCode);
	}
	public static void logEnd(Map threadInfo,String txcode,String branchCode , String sequenceNo,String errCode) {
		logEnd(DEFAULT_APP_NAME,threadInfo,txcode,branchCode,sequenceNo,errCode,null);
	} 
	
	public static void logEndUid(Map threadInfo,String txcode, String userId, String branchCode,String sequenceNo,String errCode,String hostErrCode) {
		logEnd(DEFAULT_APP_NAME,threadInfo,txcode,userId,branchCode,sequenceNo,errCode,hostErrCode);
	}
	public static void logEndUid(Map threadInfo,String txcode ,String userId, String branchCode, String sequenceNo,String errCode) {
		logEnd(DEFAULT_APP_NAME,threadInfo,txcode,userId,branchCode, sequenceNo, errCode,null);
	}
}
