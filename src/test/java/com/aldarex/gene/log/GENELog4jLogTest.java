/*
 * Checks the log4j-backed GENE log that MgmtSupport starts: per-category log levels, JMX
 * notifications above a notify level, and request ids in log lines. The class fixture starts the
 * management setup once and stops it after all tests. The tests read and change the shared log
 * instance, log4j loggers and the MBean "GENESystem:name=GENELog,type=Log". The third test
 * replaces the log instance and restores it afterwards.
 */
package com.aldarex.gene.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.jmx.MgmtSupport;
import com.aldarex.gene.jmx.support.GENEJMXManager;
import com.aldarex.gene.jmx.support.GENELogNotification;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GENELog4jLog set up by StartupListener from test resources mgmt/log4j.xml and exported as the
 * MBean "GENELog"; request ids on (appendUniqLogId).
 */
public class GENELog4jLogTest {

	/**
	 * Starts the management setup once for every test in the class, so all tests share one log
	 * instance and one MBean server.
	 */
	@BeforeClass
	public static void start() throws Exception {
		MgmtSupport.start();
	}

	@AfterClass
	public static void stop() {
		MgmtSupport.stop();
	}

	@Test
	public void levelsAndNotificationsChangeAtRunTime() throws Exception {
		// The cast holds only while the fixture's log is the log4j implementation, which
		// propertiesFileConfiguresLog4j restores after it swaps it out.
		GENELog4jLog log = (GENELog4jLog) GENELog.getLogInstance();
		Map levels = log.getAllComponentsLogLevel();
		assertEquals("INFO", levels.get("mgmt.cat"));
		assertEquals("WARN", levels.get("root"));
		// The level is written through to the log4j logger itself, as the next assertion reads it
		// back from Logger.
		log.setComponentLogLevel("mgmt.cat", "ERROR");
		assertEquals(Level.ERROR, Logger.getLogger("mgmt.cat").getLevel());
		assertEquals("ERROR", log.getComponentLogLevel("mgmt.cat"));
		// A category with no level of its own reports the inherited root level, WARN.
		assertEquals("WARN", log.getComponentLogLevel("mgmt.unset"));

		final List notes = new ArrayList();
		MBeanServer server = GENEJMXManager.getInstance().getMBeanServer();
		ObjectName logBean = new ObjectName("GENESystem:name=GENELog,type=Log");
		// Only GENELogNotification instances are collected, so other notifications the MBean emits
		// cannot change the counts below.
		server.addNotificationListener(logBean, (n, handback) -> {
			if (n instanceof GENELogNotification)
				notes.add(n);
		}, null, null);
		log.setComponentNotifyLevel("mgmt.cat", "WARNING");
		GENELog.log("mgmt.cat", GENELog.INFO, 0, "quiet");
		GENELog.log("mgmt.cat", GENELog.WARNING, 0, "loud");
		GENELog.log("mgmt.other", GENELog.WARNING, 0, "below the default level");
		GENELog.log("mgmt.other", GENELog.ERROR, 0, "failed", new IllegalStateException("cause"));
		assertEquals(2, notes.size());
		Notification n = (Notification) notes.get(0);
		assertEquals("emp_WARNING", n.getType());
		// The message carries the category, the level name and a six-digit request id before the
		// text.
		assertTrue(n.getMessage(), n.getMessage().matches(".* mgmt.cat WARNING \\d{6} loud"));
		// The second notification's user data holds the cause's string form, class and message.
		assertTrue(((String) ((Notification) notes.get(1)).getUserData()).contains("IllegalStateException: cause"));
		assertEquals("ERROR", log.getNotifyLevel());

		// Setting the notifyLevel attribute over JMX lowers the default, so mgmt.other WARNING now
		// notifies.
		server.setAttribute(logBean, new Attribute("notifyLevel", "WARNING"));
		// dontNotify silences mgmt.cat even at ERROR, above its own notify level.
		log.setDontNotify("mgmt.cat", true);
		GENELog.log("mgmt.cat", GENELog.ERROR, 0, "not notified");
		GENELog.log("mgmt.other", GENELog.WARNING, 0, "now notified");
		// Only "now notified" was added, so the count goes from 2 to 3.
		assertEquals(3, notes.size());
		assertTrue(((Notification) notes.get(2)).getMessage().endsWith("now notified"));
	}

	@Test
	public void linesCarryRequestIds() {
		StringWriter out = new StringWriter();
		// With the "%m%n" layout each line is the message exactly as the log formats it, including
		// the request id prefix.
		Logger.getLogger("mgmt.ids").addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
		GENELog.log("mgmt.ids", GENELog.WARNING, 0, "one");
		GENELog.log("mgmt.ids", GENELog.WARNING, 0, "two");
		// Ends the current request, so the next line gets a new id.
		UniqRequestId.endRequest();
		GENELog.log("mgmt.ids", GENELog.WARNING, 0, "three");
		String[] lines = out.toString().split("\\r?\\n");
		assertTrue(lines[0], lines[0].matches("\\d{6} one"));
		// The first 7 characters are the six-digit id and its space. "two" belongs to the same
		// request as "one", so it carries the same prefix.
		assertEquals(lines[0].substring(0, 7) + "two", lines[1]);
		assertNotEquals(lines[0].substring(0, 7) + "three", lines[2]);
	}

	@Test
	public void propertiesFileConfiguresLog4j() {
		Log fixtureLog = GENELog.getLogInstance();
		try {
			// Runs the init path with a properties file, which replaces the shared log instance
			// and sets mgmt.props to ERROR.
			GENELog.init("com.aldarex.gene.log.GENELog4jLog", MgmtSupport.root + "/log4j.properties");
			assertEquals(Level.ERROR, Logger.getLogger("mgmt.props").getLevel());
		} finally {
			// Puts back the fixture's log so later tests see the instance that MgmtSupport set up.
			GENELog.logInstance = fixtureLog;
		}
	}
}
