/*
 * Static logging facade: each call first goes to every registered interceptor, and only if none
 * claims the entry is it written. It is written either to the Log instance set up by init or,
 * before that, as a formatted line on standard output. Optional per-thread request IDs from
 * UniqRequestId are prefixed to the message. All state is static and shared by every caller.
 */
package com.aldarex.gene.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * <p> 基础日志接口
 */

public class GENELog {
	public static boolean initialized = false;

	// 日志级别定义
	public static int DEBUG = 0; //DEBUG信息

	public static int TRACE = 1; //TRACE信息

	public static int INFO = 2; //INFO信息

	public static int WARNING = 3; //WARNING信息

	public static int ERROR = 4; //ERROR信息
	
	public static int FATAL = 4; //与ERROR同值

	/**
	 * Indexed by the type argument, so only types 0 to 4 can be printed on the console path.
	 */
	public static String typeInfo[] = { "DEBUG", "TRACE", "INFO",
			"WARNING", "ERROR" };

	public static Log logInstance = null;
	// 日志注册，通知obj，用于发送通知      
	public static List logInterceptors = new ArrayList();

	/**
	 * 是否在Log中记录流水ID
	 */
	public static boolean appendUniqId = false;

	/**
	 * 流水ID的长度
	 */
	public static int uniqIdLen = 6;

	/**
	 * 根据不同的日志参数类型调用相应的log方法
	 */
	public static void log(String component, int type, int level, String message) {
		log(component, type, level, message, null);
	}

	/**
	 * 记录日志信息，若配置了相应的日志通知类，同时需向通知对象发送相应的通知消息
	 */
	public static void log(String component, int type, int level,
			String message, Throwable te) {
		boolean intercepted=false;
		// Every interceptor is called even after one has returned true; a single true is enough to
		// suppress the normal output below.
		for(int i=0;i<logInterceptors.size();i++){
			LogInterceptor inter=(LogInterceptor)logInterceptors.get(i);
			if(inter.log(component,type,level,message,te)){//这个接口中有发送通知功能
				intercepted=true;
			}
		}
		
		if(intercepted)//如果appendUniqId设为true，在发送通知的时候还是不往日志里写ID
			return;
		
		String logMessage = null;	
		if (appendUniqId) {
			String logId = UniqRequestId.getLogId(uniqIdLen);
			logMessage = logId + " " + message;
		} else {
			logMessage = message;
		}

		if (logInstance == null) {
			StringBuffer buf = new StringBuffer();
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
			buf.append(fmt.format(Calendar.getInstance().getTime()));
			// Milliseconds are appended without zero padding, so 7 ms prints as 7 rather than 007.
			buf.append(System.currentTimeMillis() % 1000);
			buf.append(" ");
			buf.append(component);
			buf.append(" ");
			buf.append(typeInfo[type]);
			buf.append(" ");
			buf.append(logMessage);
			if (te != null) {
				StringWriter sw = new StringWriter();
				te.printStackTrace(new PrintWriter(sw));
				buf.append(sw.getBuffer());
			}
			System.out.println(buf.toString());
		} else {
			logInstance.log(component, type, level, logMessage, te);
		}
	}

	/**
	 * 根据参数创建基础日志接口的接口log,并调用其init方法
	 */
	public static void init(String logImplClass, String logSettingFile) {
		try {
			// The class needs a public no-argument constructor. If its init then fails, the new
			// instance has already been assigned and stays in use; failures are only printed.
			logInstance = (Log) Class.forName(logImplClass).newInstance();
			logInstance.init(logSettingFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Log getLogInstance() {
		return logInstance;
	}

	public static void registLogInterceptor(LogInterceptor inter) {
		logInterceptors.add(inter);
	}

	public static void unregistLogInterceptor(LogInterceptor inter) {
		logInterceptors.remove(inter);
	}

}
