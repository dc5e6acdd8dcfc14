/*
 * Exercises TableService with TableDefine objects and JDBCTableService with configured columns, on
 * a connection of "ds" opened before each test and closed after it. Each test works on a copy of
 * the custQuery context, and rows is that context's custList, which the retrieve calls fill. ids()
 * joins the ids of custList and empties it, and ends() cuts that text down to its first and last
 * id, so each page is checked as one short string. backToAShorterPage deletes two customers
 * without committing, runs a retrieve and rolls the delete back.
 */
package com.aldarex.gene.jdbc.table;

import static com.aldarex.gene.jdbc.JDBCTestSupport.*;
import static org.junit.Assert.*;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TableServiceTest {
	/**
	 * Used by the services and by the uncommitted delete in backToAShorterPage; closed after each
	 * test.
	 */
	private Connection conn;
	private Context ctx;
	private IndexedCollection rows;

	@Before
	public void open() throws Exception {
		conn = ((DataSource) service("ds")).getConnection();
		// custId, amount and memo are what an added order row holds; memo "table" is how the later
		// update, retrieve and delete find that row.
		ctx = context("custQuery", new String[] { "custId", "C006", "amount", "8", "memo", "table" });
		rows = (IndexedCollection) ctx.getDataElement("custList");
	}

	@After
	public void close() throws Exception {
		conn.close();
	}

	/** The ids in custList, comma-separated; the list is cleared for the next page. */
	private String ids() throws Exception {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < rows.size(); i++)
			buf.append(i == 0 ? "" : ",").append(((KeyedCollection) rows.getElementAt(i)).getDataValue("custId"));
		rows.clear();
		return buf.toString();
	}

	/**
	 * Keeps the first and last four characters, so "C001,C002,...,C010" becomes "C001-C010". Text
	 * shorter than four characters, such as an empty page, throws StringIndexOutOfBoundsException.
	 */
	private static String ends(String ids) {
		return ids.substring(0, 4) + "-" + ids.substring(ids.length() - 4);
	}

	/**
	 * A lambda for this interface may throw checked exceptions, which a Runnable lambda cannot.
	 */
	interface Retrieve {
		void run() throws Exception;
	}

	/** From page 2 back to page 1, which lost two rows meanwhile: its 8 rows come in order. */
	private void backToAShorterPage(Retrieve retrieve) throws Exception {
		// Autocommit is off so the rollback in finally undoes the delete and later tests still see
		// 23 customers.
		conn.setAutoCommit(false);
		try {
			conn.createStatement().executeUpdate("delete from EX_CUSTOMER where CUST_ID in ('C005', 'C006')");
			retrieve.run();
			// Page 1 is expected to hold 8 rows, C001 to C010 less the two deleted, not a page
			// refilled to 10 with C011 and C012.
			assertEquals(8, rows.size());
			assertEquals("C001-C010", ends(ids()));
		} finally {
			conn.rollback();
			// Restores autocommit before close() hands the connection back.
			conn.setAutoCommit(true);
		}
	}

	@Test
	public void tableServiceWithTableDefines() throws Exception {
		TableService service = (TableService) service("tableService");
		TableDefine orders = (TableDefine) service("orderTable");
		List customers = Collections.singletonList(service("customerTable"));
		service.addRecord(ctx, orders, new HashMap(), new ArrayList(), conn);
		ctx.setDataValue("amount", "9");
		service.updateRecord(ctx, orders, new HashMap(), Arrays.asList(new String[] { "AMOUNT" }), "where MEMO='table'", conn);
		// Clears amount so that the 9 checked next can only come from the retrieve.
		ctx.setDataValue("amount", null);
		service.retrieveRecord(ctx, Collections.singletonList(orders), Arrays.asList(new String[] { "ORDER_NO", "AMOUNT" }), "where MEMO='table'", conn);
		assertEquals("9", ctx.getDataValue("amount"));
		// The retrieved orderNo must be the highest ORDER_NO of C006, the row added above.
		assertEquals(query("select max(ORDER_NO) from EX_ORDER where CUST_ID=?", "C006"), ctx.getDataValue("orderNo"));
		service.deleteRecord(ctx, orders, "where MEMO='table'", conn);
		assertEquals("0", query("select count(*) from EX_ORDER where MEMO=?", "table"));

		service.retrieveRecords(ctx, customers, new ArrayList(), "where CITY='Paris' order by CUST_ID", "custList", conn);
		assertEquals("C003-C021", ends(ids()));

		TableEnquiryInfo info = new TableEnquiryInfo();
		// Page 3 of 23 records at 10 per page holds C021 to C023; info carries the paging state
		// between calls and is reused on purpose.
		int[] pages = { 1, 2, 3, 2 };
		String[] expected = { "C001-C010", "C011-C020", "C021-C023", "C011-C020" };
		for (int i = 0; i < pages.length; i++) {
			info.targetPage = pages[i];
			service.retrieveRecords(ctx, customers, new ArrayList(), null, "custList", info, conn, "CUST_ID", 10);
			assertEquals(expected[i], ends(ids()));
		}
		assertEquals(23, info.recordSize);
		info.targetPage = 1;
		// info is on page 2 here, so this is the move from page 2 back to page 1 that
		// backToAShorterPage expects.
		backToAShorterPage(() -> service.retrieveRecords(ctx, customers, new ArrayList(), null, "custList", info, conn, "CUST_ID", 10));

		// CUST_ID is not among the columns: it is read first, and each column after it.
		TableEnquiryInfo named = new TableEnquiryInfo();
		named.targetPage = 1;
		service.retrieveRecords(ctx, customers, Arrays.asList(new String[] { "CUST_NAME", "CITY" }), null, "custList", named, conn, "CUST_ID", 10);
		assertEquals("Customer 1", ((KeyedCollection) rows.getElementAt(0)).getDataValue("custName"));
		assertEquals("Lyon", ((KeyedCollection) rows.getElementAt(0)).getDataValue("city"));
	}

	@Test
	public void jdbcTableServiceWithColumns() throws Exception {
		JDBCTableService orders = (JDBCTableService) service("orderTableService");
		JDBCTableService customers = (JDBCTableService) service("customerTableService");
		// The same steps through JDBCTableService, whose where clauses are passed without the
		// "where" keyword.
		orders.addRecord(ctx, new HashMap(), new ArrayList(), conn);
		ctx.setDataValue("amount", "9");
		orders.updateRecord(ctx, new HashMap(), Arrays.asList(new String[] { "AMOUNT" }), "MEMO='table'", conn);
		ctx.setDataValue("amount", null);
		orders.retrieveRecord(ctx, Arrays.asList(new String[] { "ORDER_NO", "AMOUNT" }), "MEMO='table'", conn);
		assertEquals("9", ctx.getDataValue("amount"));
		orders.deleteRecord(ctx, "MEMO='table'", conn);
		assertEquals("0", query("select count(*) from EX_ORDER where MEMO=?", "table"));

		customers.retrieveRecords(ctx, new ArrayList(), "CITY='Paris' order by CUST_ID", "custList", conn);
		assertEquals("C003-C021", ends(ids()));

		TableEnquiryInfo info = new TableEnquiryInfo();
		int[] pages = { 1, 2, 1 };
		String[] expected = { "C001-C010", "C011-C020", "C001-C010" };
		for (int i = 0; i < pages.length; i++) {
			info.targetPage = pages[i];
			customers.retrieveRecords(ctx, new ArrayList(), null, "custList", info, conn);
			assertEquals(expected[i], ends(ids()));
		}
		// Moves to page 2 and throws its ids away, so that backToAShorterPage starts from page 2.
		info.targetPage = 2;
		customers.retrieveRecords(ctx, new ArrayList(), null, "custList", info, conn);
		ids();
		info.targetPage = 1;
		backToAShorterPage(() -> customers.retrieveRecords(ctx, new ArrayList(), null, "custList", info, conn));

		// No target page is set, so each call moves to the next page. The PAGEUP info runs in
		// descending order: C023 to C014, then C013 to C004, then C003 to C001. After the third
		// page the first info's currentIdx is 24, one past the 23 records.
		TableEnquiryInfo oracle = new TableEnquiryInfo(), db2 = new TableEnquiryInfo();
		db2.pageMode = TableEnquiryInfo.PAGEUP;
		String[] oracleRows = { "C001-C010", "C011-C020", "C021-C023" }, db2Rows = { "C023-C014", "C013-C004", "C003-C001" };
		for (int i = 0; i < 3; i++) {
			customers.retrieveRecordsForOracle(ctx, new Vector(), null, "custList", oracle, conn);
			assertEquals(oracleRows[i], ends(ids()));
			customers.retrieveRecordsForDB2(ctx, new Vector(), null, "custList", db2, conn);
			assertEquals(db2Rows[i], ends(ids()));
		}
		assertEquals(24, oracle.currentIdx);
		assertEquals(23, db2.recordSize);
	}

	/** A column the service does not define gives its "Column Not defined" error in each retrieve. */
	@Test
	public void unknownColumnIsNotDefined() throws Exception {
		JDBCTableService customers = (JDBCTableService) service("customerTableService");
		Vector unknown = new Vector(Collections.singletonList("NO_SUCH"));
		// i picks one of the five retrieve forms, so each one is checked against the same unknown
		// column.
		for (int i = 0; i < 5; i++) {
			try {
				if (i == 0)
					customers.retrieveRecord(ctx, unknown, null, conn);
				else if (i == 1)
					customers.retrieveRecords(ctx, unknown, null, "custList", conn);
				else if (i == 2)
					customers.retrieveRecords(ctx, unknown, null, "custList", new TableEnquiryInfo(), conn);
				else if (i == 3)
					customers.retrieveRecordsForDB2(ctx, unknown, null, "custList", new TableEnquiryInfo(), conn);
				else
					customers.retrieveRecordsForOracle(ctx, unknown, null, "custList", new TableEnquiryInfo(), conn);
				fail("no error from retrieve " + i);
			} catch (GENEException e) {
				// The message may sit on the exception itself or on its cause; both are accepted.
				assertEquals("Column Not defined in service!", (e.getCause() == null ? e : e.getCause()).getMessage());
			}
		}
	}
}
