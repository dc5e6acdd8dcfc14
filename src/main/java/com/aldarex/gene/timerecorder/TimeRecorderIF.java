/*
 * Contract GENETimerRecorder forwards to: start and end of a transaction, plus per-type time
 * samples.
 */
package com.aldarex.gene.timerecorder;

import java.util.Map;

public interface TimeRecorderIF {
	public void setEnable(boolean enable);
	public long logStart(Map threadInfo);
	public long addThreadValue(String type, long beginTime);
	public long addThreadValue(String type, long beginTime,   String msg);
	public void logEnd(Map threadInfo, Map tranInfo);
}
