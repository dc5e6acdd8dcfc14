/*
 * Gives each thread a fixed-width ID, drawn from a shared counter the first time it asks and
 * reused until endRequest clears it.
 */
package com.aldarex.gene.log;

/**
 * 为每个线程生成一个日志识别号
 * 格式为定长的顺序号，不足的位数前面补0
 * */
public class UniqRequestId {
	private static int logId=0;
	private static Object synObj=new Object();
	private static ThreadLocal resources=new ThreadLocal();

	public static String getLogId(int idLen){
		String logIdStr=(String)resources.get();
		if(logIdStr==null){
			int id=getNewLogId();
			String idStr=String.valueOf(id);//如果id为101，成为"101"
			char[] idChars=new char[idLen];
			int len=idStr.length();
			if(len>idLen){
				//超过长度时直接采用末尾的idLen位
				len=idLen;
			}
			// Copies the last len digits right-aligned. With id 101 and idLen 6 the loop below
			// fills the first three slots, giving 000101, and id 1234567 gives 234567.
			idStr.getChars(idStr.length()-len,idStr.length(),idChars,idLen-len);
			//不足的位数填0
			for(int i=0;i<idLen-len;i++){
				idChars[i]='0';
			}
			logIdStr=new String(idChars);
			resources.set(logIdStr);
		}
		return logIdStr;
	}

	public static void endRequest(){
		resources.set(null);
	}

	private static int getNewLogId(){
		synchronized(synObj){
			logId++;
			if(logId>99999999){
				/**
				 * TODO 
				 * 理论上这时应该比logId多预留一位，否则高位会不一致
				 * 比如logId=9999 9999，变为0后要变为 1000 0000的形式，
				 * 而下面方法中是将int先转为字符串，然后截取，所以变为了 0000 0000形式
				 */
				logId=0;
			}
			return logId;
		}
	}
}
