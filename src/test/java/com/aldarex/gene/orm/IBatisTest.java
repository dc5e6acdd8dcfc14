/*
 * Runs iBatis statements through GENE: as a flow action against the context, and as a web
 * operation on a request. It checks the query results, nested collections, inserted rows and that
 * every prepared statement was closed. JDBCTestSupport's helpers build contexts, run flows and
 * query the database. The Tracked data source wraps connections to record statements in a static
 * list shared by all tests. Each test deletes the orders it inserted.
 */
package com.aldarex.gene.orm;

import static com.aldarex.gene.jdbc.JDBCTestSupport.*;
import static org.junit.Assert.*;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.jdbc.JDBCDriverDataSource;
import com.aldarex.gene.orm.ibatis.IBatisWebOperation;
import com.aldarex.gene.orm.ibatis.SqlMapClientConfig;
import com.aldarex.gene.web.servlet.GENEServletContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.junit.Test;

public class IBatisTest {

	@Test
	public void iBatisActionQueriesListsAndInserts() throws Exception {
		// The array lists name/value pairs in alternating order, which become the context's input
		// data.
		Context ctx = context("custIbatis", new String[] { "custId", "C005", "city", "Nice", "amount", "3.25", "memo", "ibatis" });
		// "0" is the flow's return code when every step succeeds.
		assertEquals("0", run("custIbatis", ctx));
		assertEquals("Customer 5", ctx.getDataValue("custName"));
		IndexedCollection rows = (IndexedCollection) ctx.getDataElement("custList");
		// The list query gives 8 customers, and the last one is checked at index 7.
		assertEquals(8, rows.size());
		KeyedCollection last = (KeyedCollection) rows.getElementAt(7);
		assertEquals("C023", last.getDataValue("custId"));
		assertEquals("Customer 23", last.getDataValue("custName"));
		// The insert stored the context's amount under the memo "ibatis".
		assertEquals("3.25", query("select AMOUNT from EX_ORDER where MEMO=?", "ibatis"));
		// Deletes the inserted order so the counts in other tests are not affected.
		run("orderRemove", ctx);
	}

	/**
	 * An order without a memo from a bean with a primitive amount, then customers with their
	 * orders into nested collections: of one customer into the context, of a city's customers
	 * into rows. Every statement the sessions prepared is closed.
	 */
	@Test
	public void iBatisActionNestsOrdersOfBeans() throws Exception {
		Context ctx = context("custOrders", new String[] { "custId", "C005", "city", "Nice", "amount", "3.5" });
		try {
			assertEquals("0", run("custOrders", ctx));
			assertEquals("Customer 5", ctx.getDataValue("custName"));
			IndexedCollection orders = (IndexedCollection) ctx.getDataElement("orders");
			assertEquals(1, orders.size());
			// Concatenating with "" compares the amount's text whatever type the nested row holds
			// it as.
			assertEquals("3.5", "" + ((KeyedCollection) orders.getElementAt(0)).getDataValue("amount"));
			IndexedCollection rows = (IndexedCollection) ctx.getDataElement("custRows");
			assertEquals(8, rows.size());
			// Row 1 is C005 with the one inserted order, while row 0 is a customer with no orders,
			// whose collection is still present but empty.
			KeyedCollection row = (KeyedCollection) rows.getElementAt(1);
			assertEquals("C005", row.getDataValue("custId"));
			orders = (IndexedCollection) row.getDataElement("orders");
			assertEquals(1, orders.size());
			assertEquals("3.5", "" + ((KeyedCollection) orders.getElementAt(0)).getDataValue("amount"));
			assertEquals(0, ((IndexedCollection) ((KeyedCollection) rows.getElementAt(0)).getDataElement("orders")).size());
			// The list is static and is never reset here, so the loop also covers statements
			// recorded by earlier tests that used Tracked.
			assertTrue(Tracked.statements.size() > 0);
			for (int i = 0; i < Tracked.statements.size(); i++)
				assertTrue(((Statement) Tracked.statements.get(i)).isClosed());
		} finally {
			// The order here has no memo, so it is removed by customer and null memo.
			update("delete from EX_ORDER where CUST_ID=? and MEMO is null", new String[] { "C005" });
		}
	}

	/**
	 * IBatisWebOperation: an order from the request parameters into a bean with a primitive
	 * amount, then the customer with it into the model. Every statement prepared is closed.
	 */
	@Test
	public void iBatisWebOperationAddsOrderFromRequest() throws Exception {
		// Values are String arrays, as the servlet API's getParameterValues returns them.
		final Map params = new HashMap(), model = new HashMap();
		params.put("custId", new String[] { "C007" });
		params.put("amount", new String[] { "4.5" });
		params.put("memo", new String[] { "web" });
		// A dynamic proxy stands in for the request. Parameter methods read params, getParameter
		// returns the first value, and setAttribute stores into model, which is where the
		// operation's result lands. Every other method returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, m, a) -> {
					if (m.getName().equals("getParameterNames"))
						return Collections.enumeration(params.keySet());
					if (m.getName().equals("getParameterValues"))
						return params.get(a[0]);
					if (m.getName().equals("getParameter"))
						return ((String[]) params.get(a[0]))[0];
					if (m.getName().equals("setAttribute"))
						model.put(a[0], a[1]);
					return null;
				});
		// Only the request is supplied; the context's other constructor arguments are null.
		GENEServletContext web = new GENEServletContext(request, null, null, null);
		Context ctx = context("custOrders", new String[0]);
		IBatisWebOperation op = new IBatisWebOperation();
		// The data source and the iBatis config come from the context's services, so the operation
		// uses the tracked connections.
		op.setDataSource((DataSource) ctx.getService("trackedDS"));
		op.setIbatisConfig((SqlMapClientConfig) ctx.getService("ordersIbatis"));
		try {
			op.setStatementName("orderAdd");
			op.setIbatisOpType(8);
			// The request parameters fill an Order bean, so "4.5" must convert into the primitive
			// double amount.
			op.setParamObjectClass(Order.class.getName());
			assertEquals("0", op.doWebAction(web));
			assertEquals("4.5", query("select AMOUNT from EX_ORDER where MEMO=?", "web"));
			op.setStatementName("custWithOrders");
			op.setIbatisOpType(0);
			// The query takes its parameter from the request's custId and stores the result in the
			// model under "cust" through setAttribute.
			op.setParamDataName("custId");
			op.setParamType(2);
			op.setRetModelName("cust");
			assertEquals("0", op.doWebAction(web));
			// The result is a Customer bean whose orders list was filled by the nested query.
			assertEquals(1, ((Customer) model.get("cust")).getOrders().size());
			for (int i = 0; i < Tracked.statements.size(); i++)
				assertTrue(((Statement) Tracked.statements.get(i)).isClosed());
		} finally {
			// Removes the web order even if an assertion failed.
			update("delete from EX_ORDER where MEMO=?", new String[] { "web" });
		}
	}

	/** The parameter bean of the order insert. */
	public static class Order {
		/**
		 * Property names match the request parameters custId, amount and memo, which are copied
		 * into the bean by name.
		 */
		private String custId, memo;
		private double amount;

		public String getCustId() { return custId; }
		public void setCustId(String custId) { this.custId = custId; }
		public double getAmount() { return amount; }
		public void setAmount(double amount) { this.amount = amount; }
		public String getMemo() { return memo; }
		public void setMemo(String memo) { this.memo = memo; }
	}

	/** A customer with its orders (maps), as the order queries give it. */
	public static class Customer {
		private String custId, custName;
		/**
		 * Holds one map per order, filled by the statement custWithOrders.
		 */
		private List orders;

		public String getCustId() { return custId; }
		public void setCustId(String custId) { this.custId = custId; }
		public String getCustName() { return custName; }
		public void setCustName(String custName) { this.custName = custName; }
		public List getOrders() { return orders; }
		public void setOrders(List orders) { this.orders = orders; }
	}

	/** A data source that records the statements made on its connections. */
	public static class Tracked extends JDBCDriverDataSource {
		/**
		 * Shared by every Tracked instance and every test in the JVM, and only appended to.
		 */
		static List statements = new ArrayList();

		public Connection getConnection() throws SQLException {
			final Connection c = super.getConnection();
			// Every Connection method is forwarded to the real connection, and any Statement it
			// returns (created or prepared) is recorded before being handed back.
			return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, (proxy, m, a) -> {
				try {
					Object result = m.invoke(c, a);
					if (result instanceof Statement)
						statements.add(result);
					return result;
				} catch (InvocationTargetException e) {
					// Rethrows the target's own exception, such as SQLException, instead of the
					// reflection wrapper, so callers see what the driver threw.
					throw e.getCause();
				}
			});
		}
	}
}
