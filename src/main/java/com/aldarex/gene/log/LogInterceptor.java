/*
 * Hook GENELog calls for each entry; returning true stops GENELog's own output.
 */
package com.aldarex.gene.log;

public interface LogInterceptor {
	/**
	 * 记录日志信息，若配置了相应的日志通知类，同时需向通知对象发送相应的通知消息
	 * 返回true表示已经处理过log，不需要父接口实现做发送通知的工作了
	 */
	public boolean log(String component, int type, int level, String message,
			Throwable exception);
}
