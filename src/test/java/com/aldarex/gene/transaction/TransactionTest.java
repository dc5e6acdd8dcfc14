/*
 * Checks GENE transaction handling on the example order flows: a data-source transaction manager,
 * flows without any manager, and a JTA manager on Atomikos registered through Jetty JNDI. Each
 * scenario runs flows that commit, roll back, or nest a REQUIRE_NEW step in a REQUIRED one. It
 * then counts EX_ORDER rows by memo and checks that no transaction is left bound to the thread.
 * Inserted orders are removed through the orderRemove flow.
 */
package com.aldarex.gene.transaction;

import static com.aldarex.gene.jdbc.JDBCTestSupport.*;
import static org.junit.Assert.*;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.jdbc.ConnectionManager;
import com.aldarex.gene.jdbc.GENEJDBCException;
import com.aldarex.gene.jdbc.JDBCDriverDataSource;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.sql.XAConnection;

import org.eclipse.jetty.jndi.NamingUtil;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

import com.atomikos.icatch.jta.UserTransactionImp;
import com.atomikos.icatch.jta.UserTransactionManager;

public class TransactionTest {

	/**
	 * Returns the count of orders with the memo as the query's text result.
	 */
	private static String count(String memo) throws Exception {
		return query("select count(*) from EX_ORDER where MEMO=?", memo);
	}

	@Test
	public void dataSourceTransactionManagerCommitsAndRollsBack() throws Exception {
		String[] order = { "custId", "C002", "amount", "5", "memo", "trx" };
		factory().getGENEFlow("orderSave").execute(context("orderSave", order));
		// After the flow, no transaction is still bound to the thread.
		assertNull(TransactionSynchronizer.getTransaction());
		assertEquals("1", count("trx"));

		// orderUndo inserts the same order and rolls back, so the count stays 1.
		factory().getGENEFlow("orderUndo").execute(context("orderUndo", order));
		assertNull(TransactionSynchronizer.getTransaction());
		assertEquals("1", count("trx"));

		// REQUIRED update, REQUIRE_NEW insert committed at once, then a failing step marks the
		// REQUIRED transaction rollback-only, so its commit rolls the update back.
		order[3] = "99";
		try {
			run("orderNested", context("orderNested", order));
			fail("the last step fails");
		} catch (GENEJDBCException e) {
		}
		assertNull(TransactionSynchronizer.getTransaction());
		// The two rows are the first order at 5 and the committed REQUIRE_NEW insert at 99. The
		// minimum of 5 shows that the REQUIRED update was rolled back.
		assertEquals("2", count("trx"));
		assertEquals("5", query("select min(AMOUNT) from EX_ORDER where MEMO=?", "trx"));
		run("orderRemove", context("orderRemove", order));
	}

	@Test
	public void stepsWithTransactionTypesRunWithoutManager() throws Exception {
		// Each run: a REQUIRE_NEW and a REQUIRED step fail and go on, a REQUIRE_NEW step succeeds.
		Context ctx = context("noTrx", new String[0]);
		assertNull(ctx.getService("transactionManager"));
		assertEquals("0", factory().getGENEFlow("noTrx").execute(ctx));
		// E100 is the error code left by the failing steps that the flow went on after.
		assertEquals("E100", ctx.getDataValue("errorCode"));
		// the common flow's steps, its Case block and the caller's extend step
		assertEquals("0", factory().getGENEFlow("noTrxCommon").execute(context("noTrxCommon", new String[0])));
	}

	@Test
	public void jtaTransactionManagerThroughAtomikos() throws Exception {
		// Atomikos writes its logs to a temporary directory.
		String logDir = new File(System.getProperty("java.io.tmpdir"), "gene-atomikos").getPath();
		System.setProperty("com.atomikos.icatch.log_base_dir", logDir);
		System.setProperty("com.atomikos.icatch.output_dir", logDir);
		// As in most JTA managers, a begin inside an active transaction fails.
		System.setProperty("com.atomikos.icatch.allow_subtransactions", "false");
		final UserTransactionManager tm = new UserTransactionManager();
		tm.init();
		Hashtable env = new Hashtable();
		// Jetty's JNDI factory supplies the naming context that GENE's JTA manager looks up.
		env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
		InitialContext jndi = new InitialContext(env);
		try {
			// The container's part: a UserTransaction and an XA-aware DataSource in JNDI.
			final JdbcDataSource h2 = new JdbcDataSource();
			h2.setURL(((JDBCDriverDataSource) service("ds")).getDbURL());
			h2.setUser("sa");
			// Every call to the proxy, whatever the method, opens a new H2 XA connection and
			// enlists its resource in the thread's current JTA transaction. It returns the plain
			// connection of that XA connection.
			DataSource xaDS = (DataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DataSource.class },
					new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							XAConnection xa = h2.getXAConnection();
							tm.getTransaction().enlistResource(xa.getXAResource());
							return xa.getConnection();
						}
					});
			UserTransactionImp ut = new UserTransactionImp();
			NamingUtil.bind(jndi, "UserTransaction", ut);
			NamingUtil.bind(jndi, "TransactionManager", tm);
			NamingUtil.bind(jndi, "jdbc/geneXA", xaDS);

			String[] order = { "custId", "C003", "amount", "7", "memo", "jta" };
			Context ctx = context("orderJtaSave", order);
			// The flow's context supplies the JTA manager, which finds UserTransaction and
			// TransactionManager in JNDI.
			assertTrue(ctx.getService("transactionManager") instanceof GENEJTATransactionManager);
			factory().getGENEFlow("orderJtaSave").execute(ctx);
			assertEquals("1", count("jta"));
			factory().getGENEFlow("orderJtaUndo").execute(context("orderJtaUndo", order));
			assertEquals("1", count("jta"));
			assertNull(TransactionSynchronizer.getTransaction());
			// Atomikos has no transaction left on the thread after the flows.
			assertEquals(javax.transaction.Status.STATUS_NO_TRANSACTION, tm.getStatus());

			// REQUIRE_NEW suspends the REQUIRED JTA transaction: its insert is committed at once,
			// then the failing step rolls the update back.
			order[3] = "99";
			try {
				run("orderJtaNested", context("orderJtaNested", order));
				fail("the last step fails");
			} catch (GENEJDBCException e) {
			}
			assertNull(TransactionSynchronizer.getTransaction());
			assertEquals(javax.transaction.Status.STATUS_NO_TRANSACTION, tm.getStatus());
			// As in the data-source case: the REQUIRE_NEW insert of 99 is committed, and the
			// update is rolled back, so the minimum stays 7.
			assertEquals("2", count("jta"));
			assertEquals("7", query("select min(AMOUNT) from EX_ORDER where MEMO=?", "jta"));

			// A transaction that timed out was rolled back: its commit fails.
			GENEJTATransactionManager jta = (GENEJTATransactionManager) ctx.getService("transactionManager");
			// The 1 s timeout applies to the transaction begun next. Resetting it to 0 keeps later
			// transactions from inheriting it.
			ut.setTransactionTimeout(1);
			jta.getTransaction(new GENETransactionDef(GENETransactionDef.TRX_REQUIRED));
			ut.setTransactionTimeout(0);
			// Sleeps longer than the 1 s timeout, so Atomikos has rolled the transaction back by
			// the time of the commit.
			Thread.sleep(1500);
			try {
				jta.commit();
				fail("the transaction timed out");
			} catch (TransactionException e) {
			}
			// The failed commit still unbinds the transaction from the thread.
			assertNull(TransactionSynchronizer.getTransaction());

			// Without a JTA TransactionManager a REQUIRE_NEW transaction cannot begin inside
			// another: the outer one keeps its connection.
			GENEJTATransactionManager plain = new GENEJTATransactionManager();
			plain.setUserTransactionName("UserTransaction");
			plain.setInitialContextFactory("org.eclipse.jetty.jndi.InitialContextFactory");
			plain.initialize();
			plain.getTransaction(new GENETransactionDef(GENETransactionDef.TRX_REQUIRED));
			DataSource xa = (DataSource) service("xaDS");
			// The connection is bound to the outer REQUIRED transaction.
			Connection c = ConnectionManager.getConnection(xa);
			try {
				plain.getTransaction(new GENETransactionDef(GENETransactionDef.TRX_REQUIRE_NEW));
				fail("no JTA suspension");
			} catch (TransactionException e) {
			}
			// The failed REQUIRE_NEW left the outer transaction's connection bound.
			assertSame(c, ConnectionManager.getConnection(xa));
			plain.rollback();
			assertNull(TransactionSynchronizer.getTransaction());
			run("orderRemove", context("orderRemove", order));
		} finally {
			// Removes the JNDI bindings and shuts Atomikos down even when an assertion failed.
			jndi.unbind("TransactionManager");
			jndi.unbind("UserTransaction");
			jndi.unbind("jdbc/geneXA");
			tm.close();
		}
	}
}
