/*
 * Checks the time recorder that MgmtSupport starts: per-run access log lines and per-thread timing
 * statistics. Business logic "tr" runs twice and writes lines to the MGMT.transAccess logger. The
 * direct test adds DB timings to the current thread, with recording switched off for one call.
 * ThreadTimeRecordor.clearAll resets the statistics of all threads, so each test starts from
 * empty.
 */
package com.aldarex.gene.timerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.flow.GENEBusinessLogic;
import com.aldarex.gene.jmx.MgmtSupport;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Time recording set up by StartupListener (timeRecorderImplClass GardenerRecorderImpl), with a
 * TimeRecorderAccessController (channelId MGMT) under the access manager of business logic "tr",
 * whose step records a DB sub-timing of 7 ms.
 */
public class TimeRecorderTest {
	/**
	 * Set by the class fixture and used to look up the business logic "tr".
	 */
	private static GENEFlowComponentFactory factory;

	@BeforeClass
	public static void start() throws Exception {
		factory = MgmtSupport.start();
	}

	@AfterClass
	public static void stop() {
		MgmtSupport.stop();
	}

	@Test
	public void eachRunWritesOneAccessLine() throws Exception {
		// Clears values left by other tests so the DB counts in the lines start from zero.
		ThreadTimeRecordor.clearAll();
		StringWriter out = new StringWriter();
		Logger.getLogger("MGMT.transAccess").addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
		GENEBusinessLogic tr = (GENEBusinessLogic) factory.getGENEFlow("tr");
		// Each run gets its own clone of the logic's context.
		tr.execute((Context) tr.getContext().clone(), "q");
		tr.execute((Context) tr.getContext().clone(), "q");
		String[] lines = out.toString().split("\\r?\\n");
		assertEquals(2, lines.length);
		for (int i = 0; i < lines.length; i++)
			assertTrue(lines[i], lines[i].matches("T\\[tr\\.q\\]:U\\[-\\]:B\\[99999\\]:S\\[0\\]:R\\[OK\\]:\\d+:\\{DB\\[1,7,7,7\\]\\}"));
	}

	@Test
	public void threadStatistics() {
		ThreadTimeRecordor.clearAll();
		GENETimerRecorder.addThreadValue(GENETimerRecorder.TYPE_DBACCESS, 5);
		GENETimerRecorder.addThreadValue(GENETimerRecorder.TYPE_DBACCESS, 3, "second query");
		// While recording is disabled, the 100 ms value is not counted.
		GENETimerRecorder.setEnable(false);
		GENETimerRecorder.addThreadValue(GENETimerRecorder.TYPE_DBACCESS, 100);
		GENETimerRecorder.setEnable(true);
		// DB[count,min,max,total]: two values 5 and 3 give DB[2,3,5,8].
		assertEquals("DB[2,3,5,8]", ThreadTimeRecordor.getThreadValueStr());
		// All threads are listed one per line as name, ":" and the values; only this thread has
		// any.
		assertEquals(Thread.currentThread().getName() + ":DB[2,3,5,8]\n", ThreadTimeRecordor.getAllThreadValueStr());
		ThreadTimeRecordor.clearAll();
		assertEquals("", ThreadTimeRecordor.getAllThreadValueStr());
	}
}
