/*
 * Drives the example application's flow factory MBean over JMX while sending HTTP requests through
 * WebAppServer. The tests check three things: operation lists and stop counts are read live,
 * reloadBiz swaps in a changed flow file for actions that already ran, and an attribute set over
 * JMX is written to GENE_SRVPARAMS and read back after a restart. connect opens a new connector
 * before each test, and close shuts it and drops the cookies. Because every test in the JVM shares
 * one server, each test that stops operations or rewrites files puts them back in a finally block.
 */
package com.aldarex.gene.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.component.factory.GENEFlowComponentFactory;

/** The example's MBeans (WEB-INF/gene/mbean.xml) through its JMX connector, beside requests over HTTP. */
public class WebAppManagementTest {
	/**
	 * The class name that JMX invoke needs in its signature array for each String parameter of
	 * getOpList, stopOp, startOp and reloadBiz.
	 */
	private static final String STRING = String.class.getName();
	private static final String[] TWO_STRINGS = { STRING, STRING };
	private JMXConnector jmx;
	private MBeanServerConnection conn;
	private ObjectName factory;

	@Before
	public void connect() throws Exception {
		// Starts the shared server on first use, so the JMX port has been written into jmx.xml
		// before the connection is made.
		jmx = WebAppServer.jmx();
		conn = jmx.getMBeanServerConnection();
		factory = new ObjectName("GENESystem:name=FlowFactory,type=Factory");
	}

	@After
	public void close() throws Exception {
		jmx.close();
		WebAppServer.clearCookies();
	}

	/** Nothing is cached: each call runs with its own arguments, and a read follows a change. */
	@Test
	public void callsAreNotCached() throws Exception {
		assertTrue(((List) conn.invoke(factory, "getOpList", new Object[] { "member" }, new String[] { STRING })).contains("register"));
		assertTrue(((List) conn.invoke(factory, "getOpList", new Object[] { "viewsReport" }, new String[] { STRING })).contains("sales"));
		// Read just before the stop, so the check compares against the live count: if it is 3
		// here, it must be 4 after the stop.
		int stopped = ((Integer) conn.getAttribute(factory, "stoppedOpCount")).intValue();
		conn.invoke(factory, "stopOp", new Object[] { "member", "logout" }, TWO_STRINGS);
		try {
			// stopped + 1 boxes to Integer, so it equals the Integer attribute only when the new
			// count is really read and not cached.
			assertEquals(stopped + 1, conn.getAttribute(factory, "stoppedOpCount"));
		} finally {
			// Restarting logout even when the assertion fails keeps the shared server usable for
			// later tests.
			conn.invoke(factory, "startOp", new Object[] { "member", "logout" }, TWO_STRINGS);
		}
	}

	/** reloadBiz reaches the actions that ran before it: they run the changed file, and stopOp refuses them. */
	@Test
	public void reloadedBizReachesActionsThatRan() throws Exception {
		File file = new File(WebAppServer.root, "WEB-INF/gene/flows/member.xml");
		String original = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Both actions run once before the reload, so the test covers actions that were already
		// set up.
		assertTrue(WebAppServer.post("hello.do", "name", "Zoe").text().contains("<span id=\"name\">Zoe</span>"));
		assertEquals(200, WebAppServer.get("members.do").status);
		try {
			// Gives hello a compute step that writes 6*7 into name, so after the reload the page
			// shows 42 instead of the posted name.
			Files.write(file.toPath(), original.replace("<operation id=\"hello\"><flow/>",
					"<operation id=\"hello\"><flow><compute id=\"x\" exp=\"6*7\" param=\"name\"/></flow>").getBytes(StandardCharsets.UTF_8));
			conn.invoke(factory, "reloadBiz", new Object[] { "member" }, new String[] { STRING });
			String page = WebAppServer.post("hello.do", "name", "Zoe").text();
			assertTrue(page, page.contains("<span id=\"name\">42"));
			conn.invoke(factory, "stopOp", new Object[] { "member", "hello" }, TWO_STRINGS);
			conn.invoke(factory, "stopOp", new Object[] { "member", "list" }, TWO_STRINGS);
			// Once their operations are stopped, both actions answer 500.
			assertEquals(500, WebAppServer.post("hello.do", "name", "Zoe").status);
			assertEquals(500, WebAppServer.get("members.do").status);
		} finally {
			// Restores the file, restarts both operations and reloads member, so later tests see
			// the unchanged flow.
			Files.write(file.toPath(), original.getBytes(StandardCharsets.UTF_8));
			conn.invoke(factory, "startOp", new Object[] { "member", "hello" }, TWO_STRINGS);
			conn.invoke(factory, "startOp", new Object[] { "member", "list" }, TWO_STRINGS);
			conn.invoke(factory, "reloadBiz", new Object[] { "member" }, new String[] { STRING });
		}
	}

	/** An externalized attribute set over JMX is stored, and the application started again takes it. */
	@Test
	public void externalizedAttributeIsStoredAndTaken() throws Exception {
		conn.setAttribute(factory, new Attribute("iCollAlarmSize", 1234L));
		GENEFlowComponentFactory gene = (GENEFlowComponentFactory) ComponentFactory.getComponentFactory("gene");
		Connection c = ((DataSource) gene.getService(null, "exampleDataSource")).getConnection();
		try {
			// The LIKE pattern matches the stored key by its suffix, whatever prefix comes before
			// the closing bracket.
			ResultSet rs = c.createStatement().executeQuery("SELECT PARAM_VALUE FROM GENE_SRVPARAMS WHERE PARAM_ID LIKE '%].iCollAlarmSize'");
			assertTrue(rs.next());
			assertEquals("1234", rs.getString(1));
		} finally {
			c.close();
		}
		// After the connector is closed and the server stopped, connect makes WebAppServer.jmx
		// start a new application, so the read below can only come from the stored value.
		jmx.close();
		WebAppServer.stop();
		connect();
		try {
			assertEquals(1234L, conn.getAttribute(factory, "iCollAlarmSize"));
		} finally {
			// Resets the stored value to 1000 so that 1234 does not remain for later tests.
			conn.setAttribute(factory, new Attribute("iCollAlarmSize", 1000L));
		}
	}
}
