/*
 * Static entry point that forwards timing calls to a single installed TimeRecorderIF. With none
 * installed, every method does nothing and the long-returning ones return 0. Exceptions thrown by
 * the implementation are caught here, so recording problems do not reach the caller.
 */
package com.aldarex.gene.timerecorder;

import java.util.Map;

/**
 * <p>Title:GENETimerRecorder</p>
 */
public class GENETimerRecorder  {
	/**
	 * Shared by all threads; stays null until setTimeRecorderIF is called.
	 */
	private static TimeRecorderIF recordImpl = null;
	/**
	 * String labels that can be passed as the type argument of addThreadValue.
	 */
	public final static String TYPE_DBACCESS = "DB";
	public final static String TYPE_JSP = "JSP";
	public final static String TYPE_COMM = "COM";
	public static void setTimeRecorderIF(TimeRecorderIF impl){
		recordImpl = impl;
	}
	public static void setEnable(boolean enable){
		try{
			if (recordImpl != null){
				recordImpl.setEnable(enable);
			}
		}catch(Exception ex){}  
	}

	public static long logStart(Map threadInfo){
		try{
			if (recordImpl == null){
				return 0;
			}
			return recordImpl.logStart(threadInfo);
		}catch(Exception ex){
			return 0;
		}
	}

	public static long addThreadValue(String type, long beginTime){
		try{
			if (recordImpl == null){
				return 0;
			}
			return recordImpl.addThreadValue(type,beginTime);
		}catch(RuntimeException ex){
			return 0;
		}
	}
	public static long addThreadValue(String type, long beginTime,   String msg){
		try{
			if (recordImpl == null){
				return 0;
			}
			return recordImpl.addThreadValue(type,beginTime,msg);
		}catch(RuntimeException ex){
			return 0;
		}
	}
	public static void logEnd(Map threadInfo, Map tranInfo){
		try{
			if (recordImpl != null){
				recordImpl.logEnd(threadInfo, tranInfo);
			}
		}catch(RuntimeException ex){} 
	}
}
