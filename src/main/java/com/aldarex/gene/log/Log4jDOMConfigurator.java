/*
 * Applies a log4j XML configuration read from an input stream to the global logger repository.
 */
package com.aldarex.gene.log;

import java.io.InputStream;

import org.apache.log4j.LogManager;
import org.apache.log4j.xml.DOMConfigurator;

public class Log4jDOMConfigurator extends DOMConfigurator {
	/**
	 * 配置log类
	 */
	public static void configure(InputStream in) {
		new DOMConfigurator().doConfigure(in, LogManager.getLoggerRepository());
	}
}
