/*
 * Starts GENE once for the class through MgmtSupport, connects with the admin credentials and
 * drives the flow factory MBean remotely, checking the effects on the local factory object. The
 * first test uses reload, stop and start of an operation, the flow monitor and operations with
 * partial parameter info. The second test registers a listener and sends a plain notification and
 * a log notification through GENEJMXManager. run() executes an operation of flow "acc" on a copy
 * of its context.
 */
package com.aldarex.gene.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldarex.gene.accesscontrol.GENEAccessException;
import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.flow.GENEBusinessLogic;
import com.aldarex.gene.jmx.support.GENEJMXManager;
import com.aldarex.gene.jmx.support.GENELogNotification;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MBeans exported from the factory's files.mbean (test resources mgmt/mbean.xml), used by a
 * JMX client through the JSR-160 connector.
 */
public class MBeanExportTest {
	/**
	 * The type name used in invoke signatures for String parameters.
	 */
	private static final String STRING = String.class.getName();
	private static GENEFlowComponentFactory factory;
	private static JMXConnector jmx;
	private static MBeanServerConnection conn;
	private static ObjectName flowFactory;

	@BeforeClass
	public static void start() throws Exception {
		factory = MgmtSupport.start();
		jmx = MgmtSupport.connect("admin", "secret");
		conn = jmx.getMBeanServerConnection();
		flowFactory = new ObjectName("GENESystem:name=FlowFactory,type=Factory");
	}

	@AfterClass
	public static void stop() throws Exception {
		jmx.close();
		MgmtSupport.stop();
	}

	@Test
	public void flowFactoryIsManaged() throws Exception {
		assertEquals(2, conn.getAttribute(flowFactory, "bizCount"));
		Object biz = factory.getGENEFlow("acc");
		conn.invoke(flowFactory, "reloadBiz", new Object[] { "acc" }, new String[] { STRING });
		// reloadBiz must make the factory hand out a new flow object for "acc".
		assertNotSame(biz, factory.getGENEFlow("acc"));

		String[] twoStrings = { STRING, STRING };
		// While "c" is stopped, running it throws GENEAccessException; startOp lets the later runs
		// succeed.
		conn.invoke(flowFactory, "stopOp", new Object[] { "acc", "c" }, twoStrings);
		try {
			run("c");
			fail("stopped operation ran");
		} catch (GENEAccessException e) {
		}
		conn.invoke(flowFactory, "startOp", new Object[] { "acc", "c" }, twoStrings);

		conn.invoke(flowFactory, "setFlowMonitorOpened", new Object[] { Boolean.TRUE }, new String[] { "boolean" });
		run("c");
		run("c");
		// The two runs above make "acc.c" the top entry, with its count given as the String "2";
		// monitoring is then turned off on the factory directly.
		List top = (List) conn.invoke(flowFactory, "getTopAccessInfoMap", new Object[] { 0, 3 }, new String[] { "int", "int" });
		assertEquals("acc.c", ((Map) top.get(0)).get("name"));
		assertEquals("2", ((Map) top.get(0)).get("accessCount"));
		factory.setFlowMonitorOpened(false);

		// operations with fewer ParameterInfos than parameters
		assertEquals("mbean.xml", conn.invoke(flowFactory, "getSettingValue", new Object[] { "files.mbean" }, new String[] { STRING }));
		conn.invoke(flowFactory, "setFlowAccessable", new Object[] { "acc", Boolean.TRUE }, new String[] { STRING, "boolean" });
		run("c");
	}

	@Test
	public void notificationsReachListeners() throws Exception {
		final BlockingQueue notes = new LinkedBlockingQueue();
		// Every notification from the flow factory MBean goes into the queue, in the order it
		// arrives.
		conn.addNotificationListener(flowFactory, (n, handback) -> notes.add(n), null, null);
		GENEJMXManager.sendNotification(this, "mgmt", "alarm", "disk full");
		GENEJMXManager.sendLogNotification(this, "mgmt", "ERROR", "broken", new IllegalStateException("cause"));
		Notification n = (Notification) notes.poll(10, TimeUnit.SECONDS);
		// The test expects the "alarm" type to arrive as "emp_alarm", and the log notification
		// that follows as "emp_ERROR".
		assertEquals("emp_alarm", n.getType());
		assertEquals("disk full", n.getMessage());
		n = (Notification) notes.poll(10, TimeUnit.SECONDS);
		assertTrue(n instanceof GENELogNotification);
		assertEquals("emp_ERROR", n.getType());
		// The user data is expected to hold the exception class and message as text.
		assertTrue(((String) n.getUserData()).contains("IllegalStateException: cause"));
	}

	/**
	 * Exceptions from the flow, such as GENEAccessException for a stopped operation, reach the
	 * caller.
	 */
	private static void run(String op) throws Exception {
		GENEBusinessLogic biz = (GENEBusinessLogic) factory.getGENEFlow("acc");
		biz.execute((Context) biz.getContext().clone(), op);
	}
}
