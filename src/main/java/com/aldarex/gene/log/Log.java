/*
 * Back end that GENELog instantiates by class name, initialises with a settings file, then
 * forwards entries to.
 */
package com.aldarex.gene.log;

/**
 * <p>日志处理类接口
 */

public interface Log {

	public void log(String component, int type, int level, String message);

	public void log(String component, int type, int level, String message,
			Throwable exception);

	public void init(String logSettingFile);

	public void setName(String name);
}
