/*
 * Times each access through one shared map. checkAccess builds a map holding the configured
 * channel id, the request object and the action id. beginAccess passes that map to
 * GENETimerRecorder.logStart. endAccess reads the map back, asks the subclass for the request
 * Context, and builds a transaction map with the transaction code and selected context fields. It
 * then hands both maps to GENETimerRecorder.logEnd. The object returned by checkAccess must
 * therefore be the one later given to beginAccess and endAccess. Subclasses supply
 * getRequestContext and may override getTranCode and handleTranInfo.
 */
package com.aldarex.gene.timerecorder;

import com.aldarex.gene.accesscontrol.AccessController;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractTimeRecorderAccessController  implements AccessController {
	/**
	 * Null unless set; checkAccess copies it into every map it builds, where GardenerRecorderImpl
	 * later reads it as the log name prefix.
	 */
	private String channelId = null;
	/**
	 * Names of the Context fields read by handleTranInfo. The value is stored under a fixed key
	 * whatever name is configured here: setting userIdField to "operator" still stores the value
	 * under "userId".
	 */
	private String userIdField = "userId";
	private String branchCodeField = "branchCode";
	private String sequenceNoField = "sequenceNo";
	private String errCodeField = "errCode";
	private String hostErrCodeField = "hostErrCode";

	/**
	 * accessInfo must be the Map returned by checkAccess; any other type fails the cast.
	 */
	public void beginAccess(Object accessInfo) {
		Map threadInfo = (Map)accessInfo;
		GENETimerRecorder.logStart(threadInfo);  
	};

	public Object checkAccess(Context context, Object requestObj, String actionId) throws GENEException{
		Map threadInfo = new HashMap();
		threadInfo.put("channelId", channelId);
		threadInfo.put("request", requestObj);
		threadInfo.put("actionId", actionId);
		return threadInfo;
	};

	/**
	 * beginTimeStamp is not read; elapsed time comes from the start time that logStart stored in
	 * the same map.
	 */
	public void endAccess(Object accessInfo, long beginTimeStamp) {
		Map threadInfo = (Map)accessInfo;
		Object requestObj = threadInfo.get("request");
		Context context = this.getRequestContext(requestObj);
		String actionId = (String)threadInfo.get("actionId");
		Map tranInfo = new HashMap();
		String tranCode = this.getTranCode(requestObj, context, actionId);
		tranInfo.put("txcode", tranCode);
		this.handleTranInfo(context, actionId, tranInfo);
		GENETimerRecorder.logEnd(threadInfo,tranInfo);  
	};

	protected abstract Context getRequestContext(Object requestObj);
	/**
	 * Each field is read in its own try block, so a lookup that throws skips only that entry. With
	 * a null context, tranInfo keeps just "txcode".
	 */
	protected void handleTranInfo(Context context, String actionId, Map tranInfo) {
		if (context != null){
			try{
				tranInfo.put("userId",context.getDataValue(userIdField));
			}catch(Exception e){
			}

			try{
				tranInfo.put("branchCode",context.getDataValue(branchCodeField));
			}catch(Exception e){
			}

			try{
				tranInfo.put("sequenceNo",context.getDataValue(sequenceNoField));
			}catch(Exception e){
			}
			try{
				tranInfo.put("errCode",context.getDataValue(this.errCodeField));
			}catch(Exception e){
			}
			try{
				tranInfo.put("hostErrCode",context.getDataValue(this.hostErrCodeField));
			}catch(Exception e){
			}
		}
	}
	/**
	 * By default the transaction code is the action id unchanged.
	 */
	protected String getTranCode(Object requestObj, Context context,String actionId){
		return actionId;
	}

	public void setBranchCodeField(String branchCodeField) {
		this.branchCodeField = branchCodeField;
	}

	public void setErrCodeField(String errCodeField) {
		this.errCodeField = errCodeField;
	}
	public void setHostErrCodeField(String hostErrCodeField) {
		this.hostErrCodeField = hostErrCodeField;
	}

	public void setSequenceNoField(String sequenceNoField) {
		this.sequenceNoField = sequenceNoField;
	}

	public String getUserIdField() {
		return userIdField;
	}

	public void setUserIdField(String userIdField) {
		this.userIdField = userIdField;
	}

	public String getBranchCodeField() {
		return branchCodeField;
	}

	public String getSequenceNoField() {
		return sequenceNoField;
	}

	public String getErrCodeField() {
		return errCodeField;
	}
	public String getHostErrCodeField() {
		return hostErrCodeField;
	}
	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
}
