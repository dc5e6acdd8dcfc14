/*
 * Keeps per-thread timing statistics in static maps keyed by thread name. threadValues maps thread
 * name to type to a long array of count, min, max and total. threadMsgs maps thread name to type
 * to a list of message strings, filled only while messages are enabled. addThreadValue updates the
 * current thread's entry, the string methods format one type, one thread or all threads, and
 * clearThreadValue empties the current thread's data after each logged transaction. Both maps are
 * guarded by the threadValues monitor. init reconciles stored data with the enable flags.
 */
package com.aldarex.gene.timerecorder;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public abstract class ThreadTimeRecordor {
	/**
	 * Indexes into each type's long array; THREAD_VALUE_COUNT matches its length of 4.
	 */
	public static final int THREAD_COUNT = 0; 
	public static final int THREAD_MIN = 1; 
	public static final int THREAD_MAX = 2; 
	public static final int THREAD_TOTAL = 3; 
	public static final int THREAD_VALUE_COUNT = 4; 
	/**
	 * Keyed by thread name, so threads with the same name share statistics. A name stays as a key
	 * after clearThreadValue, which empties only its inner map.
	 */
	static HashMap threadValues = new HashMap();
	/**
	 * Guarded by the threadValues monitor, not its own.
	 */
	static HashMap threadMsgs = new HashMap();
	static boolean enable = true; 
	static boolean enableMsg = false;
	static int maxMsgSize = 1000;
	/**
	 * Limit on distinct thread names in threadValues. Past it, threads without an entry get a
	 * throwaway array and their samples are lost.
	 */
	private static int maxThreadCount = 1000;
	public static boolean isEnable() {
		return enable;
	}
	public static void setEnable(boolean enabled) {
		enable = enabled;
	} 
	
	/**
	 * Returns the milliseconds spent. The thread's key remains and still counts toward
	 * maxThreadCount.
	 */
	public static long clearThreadValue(){
		String tName = Thread.currentThread().getName();
		long begin = System.currentTimeMillis();
		synchronized(threadValues){
			HashMap values = (HashMap)threadValues.get(tName);
			if (values != null){
				values.clear();
			}
			if (isEnableMsg()){
				HashMap msgs = (HashMap)threadMsgs.get(tName);
				if (msgs!= null){
					msgs.clear();
				}
			}
		}
		long end = System.currentTimeMillis();
		return end - begin;
	}
	/**
	 * Locks threadValues because that monitor guards both maps.
	 */
	public static long clearMsgs(){
		long begin = System.currentTimeMillis();
		synchronized(threadValues){
			threadMsgs.clear();
		}
		long end = System.currentTimeMillis();
		return end - begin;
	}
	/**
	 * 清空所有的线程时间信息
	 * @return 需要多少时间(ms),清空时间单独需要进行标记
	 */
	public static long clearAll(){
		long begin = System.currentTimeMillis();
		synchronized(threadValues){
			threadValues.clear();
			threadMsgs.clear();
		}
		long end = System.currentTimeMillis();
		return end - begin;
	}
	/**
	 * 记录时间
	 * @param type 时间类型
	 * @param beginTime 本次记录的时间值
	 * @return 需要多少时间(ms),进行此方法调用本身的时间需要进行单独标记
	 */
	public static long addThreadValue(String type, long beginTime){ 
		if (!ThreadTimeRecordor.isEnable()){
			return 0;
		}
		// Passes a null msg, so a stored message for this sample ends in "null".
		return addThreadValue(type, beginTime, null);
	}

	/**
	 * 记录时间
	 * @param type 时间类型
	 * @param beginTime 本次记录的时间值
	 * @param msg 调用信息
	 * @return 需要多少时间(ms),进行此方法调用本身的时间需要进行单独标记
	 */
	public static long addThreadValue(String type, long beginTime,   String msg){
											    
		if (!ThreadTimeRecordor.isEnable()){
			return 0;
		}
		// The return value is this call's own duration, letting callers account for recording
		// overhead separately.
		long begin = System.currentTimeMillis();
		synchronized(threadValues){
			long[] tTime = getThreadValue(type);
			try{
				// The count is raised first so that count == 1 forces min and max to the first
				// sample instead of comparing with the zeroed array. Samples 40 then 15 give
				// [1,40,40,40] and then [2,15,40,55].
				tTime[THREAD_COUNT]++;
				if ((tTime[THREAD_MIN] > beginTime) || (tTime[THREAD_COUNT] == 1)){
					tTime[THREAD_MIN] = beginTime;
				}
				if ((tTime[THREAD_MAX] < beginTime) || (tTime[THREAD_COUNT] == 1)){
					tTime[THREAD_MAX] = beginTime;
				} 
				// beginTime is treated as the measured amount and summed into the total.
				tTime[THREAD_TOTAL] += beginTime;
			}catch(Exception e){
				e.printStackTrace();
			}
			// Messages read "[count,value]msg"; for example, a third sample of 15 with msg "q"
			// gives "[3,15]q". Once a list holds maxMsgSize entries, further messages are dropped
			// but counts still update.
			if (isEnableMsg()){
				ArrayList msgs = getThreadMsg(type);
				if (msgs.size() < maxMsgSize){
					msgs.add("["+tTime[ThreadTimeRecordor.THREAD_COUNT]+","+beginTime+"]"+msg);
				}
			}
		}
		long end = System.currentTimeMillis();
		return end - begin;  
	} 
	private static ArrayList getThreadMsg(String type){
		String tName = Thread.currentThread().getName();
		return getThreadMsg(tName, type);   
	} 
	/**
	 * Creates missing maps on demand with no thread-count limit; the caller must hold the
	 * threadValues lock.
	 */
	private static ArrayList getThreadMsg(String tName, String type){ 
		HashMap msgs = (HashMap)ThreadTimeRecordor.threadMsgs.get(tName);
		if (msgs != null && msgs.containsKey(type)){
			return (ArrayList)msgs.get(type);   
		}
		if (msgs == null) {
			msgs = new HashMap();
			ThreadTimeRecordor.threadMsgs.put(tName,msgs);
		}
		if (! msgs.containsKey(type)){
			ArrayList typeMsg = new ArrayList();
			msgs.put(type,typeMsg);
		}
		return (ArrayList)msgs.get(type);  
	}
	/**
	 * 获取指定类型的操作时间信息
	 * @param type 类型名称
	 * @return 时间信息
	 */
	private static long[] getThreadValue(String type){
		String tName = Thread.currentThread().getName();
		return getThreadValue(tName,type);
	}
	/**
	 * 获取指定类型的操作时间信息
	 * @param tname 线程名称
	 * @param type 类型名称
	 * @return 时间信息
	 */
	private static long[] getThreadValue(String tname, String type){ 
		// May insert entries, so the caller must hold the threadValues lock.
		HashMap values = (HashMap)ThreadTimeRecordor.threadValues.get(tname);
		if (values != null && values.containsKey(type)){
			return (long[])values.get(type);
		}
		if (values == null) {
			// A thread that already has a map can still add new types after the cap is reached.
			// The array returned here is not stored, so the update is discarded.
			if (threadValues.size() >= maxThreadCount){
				return new long[]{0,0,0,0};
			}
			values = new HashMap();
			ThreadTimeRecordor.threadValues.put(tname,values);
		}
		if (! values.containsKey(type)){
			long[] typeValue = new long[]{0,0,0,0};
			values.put(type,typeValue);
		}
		return  (long[])values.get(type);
	} 
	/**
	 * 获取当前线程的时间信息
	 * @return 当前线程的时间信息 类型[次数,最小时间,最大时间,总时间]
	 */
	public static String getThreadValueStr(){
		String tName = Thread.currentThread().getName();
		return getThreadValueStr(tName);
	} 
	/**
	 * 获取指定线程的时间信息
	 * @param tName 线程名称
	 * @return 指定线程的时间信息 类型[次数,最小时间,最大时间,总时间]
	 */
	private static String getThreadValueStr(String tName){
		// Joins types with commas in HashMap order, for example "DB[2,15,40,55],JSP[1,5,5,5]".
		// Each entry is formatted under the lock by getThreadTypeValueStr.
		StringBuffer buff = new StringBuffer();
		HashMap values = (HashMap)ThreadTimeRecordor.threadValues.get(tName);
		if (values != null   ){
			Object[] keys = values.keySet().toArray();
			for(int i=0;keys!=null&&i<keys.length;i++){
				String key = (String)keys[i];
				if (buff.length() > 0){
					buff.append(",");
				}
				buff.append(getThreadTypeValueStr(tName,key)); 
			} 
		} 
		return buff.toString();
	} 
	/**
	 * 获取当前线程的时间调用信息
	 * @return 当前线程的时间调用信息{类型:{[次数,调用时间估时]:调用信息}}
	 */
	public static String getThreadMsgStr(){
		String tName = Thread.currentThread().getName();
		return getThreadMsgStr(tName);
	}
	/**
	 * 获取指定线程的时间调用信息
	 * @param tName 线程名称
	 * @return 指定线程的时间调用信息{类型:{[次数,调用时间估时]:调用信息}}
	 */
	private static String getThreadMsgStr(String tName){
		StringBuffer buff = new StringBuffer();
		HashMap msgs = (HashMap)ThreadTimeRecordor.threadMsgs.get(tName);
		if (msgs != null   ){
			Object[] keys = msgs.keySet().toArray();
			for(int i=0;keys!=null&&i<keys.length;i++){
				String key = (String)keys[i];
				if (buff.length() > 0){
					buff.append("\n");
				}
				buff.append(getThreadTypeMsgStr(tName,key));  
			} 
		} 
		return buff.toString();
	} 
	/**
	 * 获取当前线程指定类型的操作时间信息
	 * @param type 类型名称
	 * @return 当前线程指定类型的操作时间信息[次数,最小时间,最大时间,总时间]
	 */
	public static String getThreadTypeValueStr(String type){
		String tName = Thread.currentThread().getName();
		return getThreadTypeValueStr(tName,type);
	} 
	/**
	 * 获取指定线程指定类型的操作时间信息
	 * @param tName 线程名称
	 * @param type 类型名称
	 * @return 指定线程指定类型的操作时间信息[次数,最小时间,最大时间,总时间]
	 */
	private static String getThreadTypeValueStr(String tName, String type){
		StringBuffer buff = new StringBuffer();
		synchronized(ThreadTimeRecordor.threadValues){
			HashMap values = (HashMap)ThreadTimeRecordor.threadValues.get(tName);
			if (values != null && values.containsKey(type) ){
				long[] time = (long[])values.get(type);  
				buff.append(type+"["+time[ThreadTimeRecordor.THREAD_COUNT]+","+
						time[ThreadTimeRecordor.THREAD_MIN]+","+
						time[ThreadTimeRecordor.THREAD_MAX]+","+
						time[ThreadTimeRecordor.THREAD_TOTAL]+
						"]"); 
			}
		}
		return buff.toString();
	}
	/**
	 * 获取当前线程指定类型的时间调用信息
	 * @param type 类型名称 
	 * @return 当前线程指定类型的时间调用信息{[次数,调用时间估时]:调用信息}
	 */
	public static String getThreadTypeMsgStr(String type){
		String tName = Thread.currentThread().getName();
		// Puts the current thread's name on its own line before the type block.
		return tName+"\n"+ getThreadTypeMsgStr(tName,type);
	}
	/**
	 * 获取指定线程指定类型的时间调用信息
	 * @param tName 线程名称
	 * @param type 类型名称 
	 * @return 指定线程指定类型的时间调用信息{[次数,调用时间估时]:调用信息}
	 */
	private static String getThreadTypeMsgStr(String tName, String type){
		StringBuffer buff = new StringBuffer();
		synchronized(ThreadTimeRecordor.threadValues){
			HashMap msgs = (HashMap)ThreadTimeRecordor.threadMsgs.get(tName);
			if (msgs != null && msgs.containsKey(type) ){
				ArrayList typeMsg = (ArrayList)msgs.get(type);  
				buff.append(type+":{");
				for(int i=0;i<typeMsg.size();i++){
					buff.append("\n"+typeMsg.get(i));
				}
				// Added once the list holds maxMsgSize - 1 or more messages; with the default of
				// 1000, that is from 999 on.
				if (typeMsg.size() + 1 >= maxMsgSize){
					buff.append("\nOver Max Message Size "+maxMsgSize);
				}
				buff.append("\n}");
			}
		}
		return buff.toString();
	} 
	/**
	 * 获取当前所有线程的操作时间信息
	 * @return 当前所有线程的操作时间信息{线程名:时间信息}
	 * 	时间信息为 类型[次数,最小时间,最大时间,总时间]
	 */
	public static String getAllThreadValueStr(){
		// The key set is copied under the lock; each per-thread read takes it again.
		StringBuffer buff = new StringBuffer();
		// Only the key snapshot is taken under the lock. A thread cleared afterwards yields an
		// empty value string.
		Object[] tNames;
		synchronized(ThreadTimeRecordor.threadValues){
			tNames = ThreadTimeRecordor.threadValues.keySet().toArray();
		}
		for(int i=0;tNames!=null&&i<tNames.length;i++){
			String tName = (String)tNames[i];
			buff.append(tName+":"+getThreadValueStr(tName)+"\n"); 
			if (isEnableMsg()){
				buff.append("{\n"+getThreadMsgStr(tName)+"}\n"); 
			}
		} 
		return buff.toString();
	} 
	
	public static boolean isEnableMsg() {
		return enableMsg;
	}
	public static void setEnableMsg(boolean enableMsg) {
		ThreadTimeRecordor.enableMsg = enableMsg;
	}
	public static int getMaxMsgSize() {
		return maxMsgSize;
	}
	public static void setMaxMsgSize(int maxMsgSize) {
		ThreadTimeRecordor.maxMsgSize = maxMsgSize;
	}
    public static void setMaxThreadCount(int maxTCount){
    	ThreadTimeRecordor.maxThreadCount = maxTCount;
    }
    public static int getMaxThreadCount(){
    	return ThreadTimeRecordor.maxThreadCount;
    }
    /**
     * When disabled, init drops all data. With messages enabled, it keeps everything. Otherwise it
     * clears messages that are no longer collected. The finally block logs the settings to
     * "<class>.stat" on every path, including the early returns.
     */
    public static  void init() {
		Logger log = Logger.getLogger(ThreadTimeRecordor.class.getName()+".stat");
		try {
			if (!isEnable()) {
				clearAll();
				return;
			}
			if (isEnableMsg()){ 
				return;
			}else{
				//因为可能变动,所以防止message不在使用了,需要清空
				ThreadTimeRecordor.clearMsgs();
			} 
			
			
		} catch (Exception e) {
			log.error("Init error [" + getStatStr() + "]", e);
			return;
		}
		finally{
			log.info(ThreadTimeRecordor.getStatStr()); 
		}
	}
	/**
	 * With the defaults: "ThreadTimeRecordor:enable, maxThreadCount:1000, ThreadTimeRecordor
	 * Msg:disable, maxMsgSize:1000".
	 */
	public static String getStatStr() {
		String stat="";
		stat +="ThreadTimeRecordor:" + (ThreadTimeRecordor.isEnable()?"enable":"disable"); 
		stat +=", maxThreadCount:" + (ThreadTimeRecordor.getMaxThreadCount()); 
		stat +=", ThreadTimeRecordor Msg:" + ((ThreadTimeRecordor.isEnableMsg())?"enable":"disable");
		stat +=", maxMsgSize:" + (ThreadTimeRecordor.getMaxMsgSize());
		return stat;
	}
}
