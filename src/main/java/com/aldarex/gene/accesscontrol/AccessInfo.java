package com.aldarex.gene.accesscontrol;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Access counter and timing statistics of one flow, operation, service or controller.
 */
public class AccessInfo {
	/** Types for getAccessValueOf. */
	public static final int ACCESS_COUNT = 0;
	public static final int CONCURRENT_COUNT = 1;
	public static final int MAX_CONCURRENT_COUNT = 2;
	public static final int AVERAGE_TIME = 3;
	public static final int MAX_TIME = 4;
	public static final int FAILED_COUNT = 5;

	private String name;
	private int accessCount;
	private int endCount;
	private int failedCount;
	int concurrentCount;
	int maxConcurrentCount;
	long maxConcurrentTimeStamp;
	int latestResponseTime;
	private long totalTime;
	private long maxTime;
	private String retValue;
	private String lastError;

	public AccessInfo() {
	}

	public AccessInfo(String name) {
		this.name = name;
	}

	/**
	 * Counts a new access and records a new concurrency maximum with its time.
	 */
	public synchronized void newAccess() {
		accessCount++;
		concurrentCount++;
		if (concurrentCount > maxConcurrentCount) {
			maxConcurrentCount = concurrentCount;
			maxConcurrentTimeStamp = System.currentTimeMillis();
		}
	}

	/**
	 * Ends an access that took timeUsed ms.
	 */
	public synchronized void endAccess(long timeUsed) {
		concurrentCount--;
		endCount++;
		latestResponseTime = (int) timeUsed;
		totalTime += timeUsed;
		if (timeUsed > maxTime) {
			maxTime = timeUsed;
		}
	}

	/**
	 * Records the return value of the latest access.
	 */
	public void setRetValue(String retValue) {
		this.retValue = retValue;
	}

	/**
	 * Records the outcome of the latest access; a non-null throwable counts as a failure.
	 */
	public synchronized void setThrowable(Throwable throwable) {
		if (throwable != null) {
			failedCount++;
			lastError = throwable.toString();
		}
	}

	public int getConcurrentCount() {
		return concurrentCount;
	}

	/**
	 * Returns the time the concurrency maximum was reached, formatted, or null if never.
	 */
	public String getMaxConcurrentTimeStamp() {
		if (maxConcurrentTimeStamp == 0) {
			return null;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(maxConcurrentTimeStamp));
	}

	/**
	 * Returns one statistic by type (ACCESS_COUNT ... FAILED_COUNT), or 0 for an unknown type.
	 */
	public synchronized int getAccessValueOf(int accessType) {
		switch (accessType) {
		case ACCESS_COUNT: return accessCount;
		case CONCURRENT_COUNT: return concurrentCount;
		case MAX_CONCURRENT_COUNT: return maxConcurrentCount;
		case AVERAGE_TIME: return endCount == 0 ? 0 : (int) (totalTime / endCount);
		case MAX_TIME: return (int) maxTime;
		case FAILED_COUNT: return failedCount;
		default: return 0;
		}
	}

	/**
	 * Returns the name and every statistic as Strings, for JMX.
	 */
	public synchronized Map getMap() {
		Map map = new HashMap();
		map.put("name", name);
		map.put("accessCount", String.valueOf(accessCount));
		map.put("concurrentCount", String.valueOf(concurrentCount));
		map.put("maxConcurrentCount", String.valueOf(maxConcurrentCount));
		map.put("maxConcurrentTime", getMaxConcurrentTimeStamp());
		map.put("averageTime", String.valueOf(getAccessValueOf(AVERAGE_TIME)));
		map.put("maxTime", String.valueOf(maxTime));
		map.put("latestResponseTime", String.valueOf(latestResponseTime));
		map.put("failedCount", String.valueOf(failedCount));
		map.put("lastRetValue", retValue);
		map.put("lastError", lastError);
		return map;
	}
}
