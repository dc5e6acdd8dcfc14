package com.aldarex.gene.transaction;

import static com.aldarex.gene.jdbc.JDBCTestSupport.*;
import static org.junit.Assert.*;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.jdbc.GENEJDBCException;
import com.aldarex.gene.jdbc.JDBCDriverDataSource;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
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

	private static String count(String memo) throws Exception {
		return query("select count(*) from EX_ORDER where MEMO=?", memo);
	}

	@Test
	public void dataSourceTransactionManagerCommitsAndRollsBack() throws Exception {
		String[] order = { "custId", "C002", "amount", "5", "memo", "trx" };
		factory().getGENEFlow("orderSave").execute(context("orderSave", order));
		assertNull(TransactionSynchronizer.getTransaction());
		assertEquals("1", count("trx"));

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
		assertEquals("E100", ctx.getDataValue("errorCode"));
		// the common flow's steps, its Case block and the caller's extend step
		assertEquals("0", factory().getGENEFlow("noTrxCommon").execute(context("noTrxCommon", new String[0])));
	}

	@Test
	public void jtaTransactionManagerThroughAtomikos() throws Exception {
		String logDir = new File(System.getProperty("java.io.tmpdir"), "gene-atomikos").getPath();
		System.setProperty("com.atomikos.icatch.log_base_dir", logDir);
		System.setProperty("com.atomikos.icatch.output_dir", logDir);
		final UserTransactionManager tm = new UserTransactionManager();
		tm.init();
		Hashtable env = new Hashtable();
		env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
		InitialContext jndi = new InitialContext(env);
		try {
			// The container's part: a UserTransaction and an XA-aware DataSource in JNDI.
			final JdbcDataSource h2 = new JdbcDataSource();
			h2.setURL(((JDBCDriverDataSource) service("ds")).getDbURL());
			h2.setUser("sa");
			DataSource xaDS = (DataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DataSource.class },
					new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							XAConnection xa = h2.getXAConnection();
							tm.getTransaction().enlistResource(xa.getXAResource());
							return xa.getConnection();
						}
					});
			NamingUtil.bind(jndi, "UserTransaction", new UserTransactionImp());
			NamingUtil.bind(jndi, "jdbc/geneXA", xaDS);

			String[] order = { "custId", "C003", "amount", "7", "memo", "jta" };
			Context ctx = context("orderJtaSave", order);
			assertTrue(ctx.getService("transactionManager") instanceof GENEJTATransactionManager);
			factory().getGENEFlow("orderJtaSave").execute(ctx);
			assertEquals("1", count("jta"));
			factory().getGENEFlow("orderJtaUndo").execute(context("orderJtaUndo", order));
			assertEquals("1", count("jta"));
			assertNull(TransactionSynchronizer.getTransaction());
			assertEquals(javax.transaction.Status.STATUS_NO_TRANSACTION, tm.getStatus());
			run("orderRemove", context("orderRemove", order));
		} finally {
			jndi.unbind("UserTransaction");
			jndi.unbind("jdbc/geneXA");
			tm.close();
		}
	}
}
