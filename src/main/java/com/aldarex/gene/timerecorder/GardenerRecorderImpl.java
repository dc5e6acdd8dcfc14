/*
 * TimeRecorderIF implementation that routes the enable flag and per-type samples to
 * ThreadTimeRecordor, and start and end logging to ThreadTimeRecordorUtil. logEnd unpacks the
 * tranInfo keys written by AbstractTimeRecorderAccessController.
 */
package com.aldarex.gene.timerecorder;

import java.util.Map;

public class GardenerRecorderImpl implements TimeRecorderIF {

	public void setEnable(boolean enable) {
		ThreadTimeRecordor.setEnable(enable);
	}
	
	public long logStart(Map threadInfo){
		return ThreadTimeRecordorUtil.logStart(threadInfo);   
	}
	
	public long addThreadValue(String type, long beginTime){
		return ThreadTimeRecordor.addThreadValue(type, beginTime); 
	}
	public long addThreadValue(String type, long beginTime,   String msg){
		return ThreadTimeRecordor.addThreadValue(type, beginTime,msg); 
	}
	
	public void logEnd(Map threadInfo, Map tranInfo){
		// Every value must be a String or null; any other type makes the cast throw.
		String txcode = (String)tranInfo.get("txcode");
		String userId = (String)tranInfo.get("userId");
		String branchCode = (String)tranInfo.get("branchCode");
		String sequenceNo = (String)tranInfo.get("sequenceNo");
		String errCode = (String)tranInfo.get("errCode");
		String hostErrCode = (String)tranInfo.get("hostErrCode");
		// The channel id is passed as the appName argument, so it picks the logger
		// "<channelId>.transAccess"; null falls back to "GENE".
		String channelId = (String)threadInfo.get("channelId"); 
		ThreadTimeRecordorUtil.logEnd(channelId,threadInfo,txcode,userId,branchCode, sequenceNo, errCode, hostErrCode);  
	}
}
