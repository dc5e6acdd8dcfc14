/*
 * Exercises the data-access layer through the shared "jdbcTest" factory, using the statically
 * imported service(), context(), run() and query() helpers. It covers three data sources: a driver
 * data source, a pooled one and one looked up by name. It also covers SQL exec actions and paging
 * actions run as flows, and the MBean that sets the slow-SQL threshold. Database checks go through
 * query() on fresh connections of "ds", so they see only what the flows committed.
 */
package com.aldarex.gene.jdbc;

import static com.aldarex.gene.jdbc.JDBCTestSupport.*;
import static org.junit.Assert.*;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.jdbc.sql.SQLExecService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.eclipse.jetty.jndi.NamingUtil;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class JDBCTest {

	/**
	 * Reads one field of row i, casting the row to KeyedCollection and the value to String.
	 */
	private static String row(IndexedCollection rows, int i, String name) throws Exception {
		return (String) ((KeyedCollection) rows.getElementAt(i)).getDataValue(name);
	}

	@Test
	public void driverDataSourceOpensConnections() throws Exception {
		Connection c = ((DataSource) service("ds")).getConnection();
		assertFalse(c.isClosed());
		c.close();
		// The test data holds 23 customers whose ids start with "C".
		assertEquals("23", query("select count(*) from EX_CUSTOMER where CUST_ID like ?", "C%"));
	}

	@Test
	public void pooledDataSourceLimitsWaitsAndChecks() throws Exception {
		// The assertions rely on this pool's settings: two connections, a wait of at least 300 ms
		// before a request fails, and a checker that catches a broken idle connection within 200
		// ms and closes an idle one within a second.
		GENEPooledDataSource pool = (GENEPooledDataSource) service("pooledDS");
		Connection a = pool.getConnection(), b = pool.getConnection();
		long begin = System.currentTimeMillis();
		try {
			pool.getConnection();
			fail("a third connection of a pool of 2");
		} catch (SQLException e) {
			// The elapsed time shows that the third request waited for a free connection before
			// failing.
			assertTrue(System.currentTimeMillis() - begin >= 300);
		}
		// The physical connection under the wrapper is what shows whether the pool hands the same
		// one back.
		Connection physical = a.unwrap(Connection.class);
		a.close();
		// A second close on the same wrapper must not throw.
		a.close();
		assertTrue(a.isClosed());
		a = pool.getConnection();
		// The same physical connection comes back, so close() returned it to the pool and did not
		// close it.
		assertSame(physical, a.unwrap(Connection.class));
		a.close();
		// validation: a broken idle connection is dropped by the checker
		b.close();
		Connection broken = b.unwrap(Connection.class);
		// Closes the physical connection of b after b went back to the pool, so the pool now holds
		// a dead idle connection that the checker must drop.
		broken.close();
		Thread.sleep(200);
		Connection c = pool.getConnection();
		assertNotSame(broken, c.unwrap(Connection.class));
		// idle time-out: an unused connection is closed by the checker
		c.close();
		// Waits past the idle time-out so the checker closes the physical connection of c.
		Thread.sleep(1000);
		assertTrue(c.unwrap(Connection.class).isClosed());
	}

	@Test
	public void pooledDataSourceBuildsOnePoolForConcurrentFirstCalls() throws Exception {
		// A fresh pool of one connection, first asked by two threads at once while it is being
		// built: the second caller must wait for that one connection, not build a pool of its own.
		final AtomicInteger builds = new AtomicInteger();
		// Delays getDriverName, which the pool calls while it builds: 100 ms for the first call
		// and 400 ms for any later one. If the second thread built its own pool, it would sleep
		// 400 ms and then get a connection, so got would hold 2. If it waits instead, it gives up
		// after the 300 ms time-out, because the first thread keeps the only connection until the
		// end.
		final GENEPooledDataSource pool = new GENEPooledDataSource() {
			public String getDriverName() {
				try {
					Thread.sleep(builds.incrementAndGet() == 1 ? 100 : 400);
				} catch (InterruptedException e) {
				}
				return super.getDriverName();
			}
		};
		pool.setDriverName("org.h2.Driver");
		pool.setDbURL("jdbc:h2:mem:");
		pool.setSize(1);
		pool.setConnectionTimeOut(300);
		pool.setCheckInterval(0);
		// Synchronized because both caller threads add to it.
		final List got = Collections.synchronizedList(new ArrayList());
		Thread[] callers = new Thread[2];
		for (int i = 0; i < callers.length; i++) {
			callers[i] = new Thread(() -> {
				try {
					got.add(pool.getConnection());
				} catch (SQLException e) {
				}
			});
			callers[i].start();
		}
		for (int i = 0; i < callers.length; i++)
			callers[i].join();
		assertEquals(1, got.size());
		((Connection) got.get(0)).close();
	}

	@Test
	public void jndiDataSourceDelegatesToTheBoundOne() throws Exception {
		Hashtable env = new Hashtable();
		env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
		JdbcDataSource h2 = new JdbcDataSource();
		// The bound H2 data source uses the same URL as "ds", so it sees the same 23 customers.
		h2.setURL(((JDBCDriverDataSource) service("ds")).getDbURL());
		h2.setUser("sa");
		// "jndiDS" is expected to look up jdbc/geneTest in this naming context and hand out its
		// connections.
		NamingUtil.bind(new InitialContext(env), "jdbc/geneTest", h2);
		Connection c = ((DataSource) service("jndiDS")).getConnection();
		ResultSet rs = c.createStatement().executeQuery("select count(*) from EX_CUSTOMER");
		rs.next();
		assertEquals(23, rs.getInt(1));
		c.close();

		// A name with nothing bound must surface as an SQLException from getConnection.
		JNDIDataSource unbound = new JNDIDataSource();
		unbound.setInitialContextFactory("org.eclipse.jetty.jndi.InitialContextFactory");
		unbound.setJndiName("jdbc/geneNone");
		try {
			unbound.getConnection();
			fail("nothing bound at jdbc/geneNone");
		} catch (SQLException e) {
		}
	}

	@Test
	public void sqlExecActionSelectsIntoFieldsAndIColl() throws Exception {
		Context ctx = context("custQuery", new String[] { "custId", "C004", "city", "Lyon" });
		// custQuery is expected to fill custName from the row of C004 and custList with 5 Lyon
		// customers, the fifth being C013.
		assertEquals("0", run("custQuery", ctx));
		assertEquals("Customer 4", ctx.getDataValue("custName"));
		IndexedCollection rows = (IndexedCollection) ctx.getDataElement("custList");
		assertEquals(5, rows.size());
		assertEquals("C013", row(rows, 4, "custId"));

		ctx = context("custQuery", new String[] { "custId", "none" });
		// An id with no row makes the flow return "2" instead of "0".
		assertEquals("2", run("custQuery", ctx));
	}

	@Test
	public void sqlExecActionWritesAndReportsErrors() throws Exception {
		String[] order = { "custId", "C001", "amount", "12.50", "memo", "sqlExec" };
		run("orderSave", context("orderSave", order));
		assertEquals("12.50", query("select AMOUNT from EX_ORDER where MEMO=?", "sqlExec"));
		// order[3] is the value of "amount", so the amend flow writes 20 over 12.50.
		order[3] = "20";
		run("orderAmend", context("orderAmend", order));
		assertEquals("20", query("select AMOUNT from EX_ORDER where MEMO=?", "sqlExec"));
		run("orderRemove", context("orderRemove", order));
		assertEquals("0", query("select count(*) from EX_ORDER where MEMO=?", "sqlExec"));

		Context ctx = context("orderBad", new String[0]);
		try {
			run("orderBad", ctx);
			fail("select from a missing table");
		} catch (GENEJDBCException e) {
			// The flow throws, yet errorCode and errorMsg are already set on the context by then.
			assertEquals("E100", ctx.getDataValue("errorCode"));
			assertEquals("order table missing", ctx.getDataValue("errorMsg"));
		}
	}

	@Test
	public void pageSqlExecActionPagesBothForms() throws Exception {
		String[] flows = { "custPaging", "custPagingDB2" };
		// Both flows must page the same way: 23 records at 10 per page leave 3 rows on page 3,
		// records 21 to 23, so the first is C021.
		for (int i = 0; i < flows.length; i++) {
			Context ctx = context(flows[i], new String[] { "targetPage", "3" });
			assertEquals("0", run(flows[i], ctx));
			IndexedCollection rows = (IndexedCollection) ctx.getDataElement("custList");
			assertEquals("23", ctx.getDataValue("recordSize"));
			assertEquals("10", ctx.getDataValue("maxLine"));
			assertEquals(3, rows.size());
			assertEquals("C021", row(rows, 0, "custId"));
		}
		// A literal in the page query keeps its case.
		Context ctx = context("custPagingLyon", new String[0]);
		assertEquals("0", run("custPagingLyon", ctx));
		IndexedCollection rows = (IndexedCollection) ctx.getDataElement("custList");
		assertEquals(8, rows.size());
		assertEquals("C022", row(rows, 7, "custId"));
	}

	@Test
	public void jdbcMBeanSetsTheSlowSqlThreshold() throws Exception {
		JDBCMBean mbean = (JDBCMBean) service("JDBCMBean");
		SQLExecService sql = (SQLExecService) service("sqlService");
		try {
			// The service type is accepted in lower case here and in upper case in the finally
			// block; with the threshold at -1, the paging flow is expected to add exactly 2 to the
			// first access counter.
			mbean.setDBNotifyTimeOut("sql", -1);
			assertEquals(-1, SQLExecService.getAlarmResponseTime());
			assertEquals(-1, mbean.getSQLServiceNotifyTimeOut());
			int count = sql.getAccessInfo().getAccessValueOf(0);
			Context ctx = context("custPaging", new String[] { "targetPage", "1" });
			assertEquals("0", run("custPaging", ctx));
			assertEquals(count + 2, sql.getAccessInfo().getAccessValueOf(0));
		} finally {
			// Puts the threshold back to 1000 even when an assertion failed, so later tests run
			// with it.
			mbean.setDBNotifyTimeOut("SQL", 1000);
		}
		mbean.setTableServiceNotifyTimeOut(5);
		// The table threshold set by its own setter reads back through
		// getDBNotifyTimeOut("table").
		assertEquals(5, mbean.getDBNotifyTimeOut("table"));
		mbean.setTableServiceNotifyTimeOut(1000);
	}
}
