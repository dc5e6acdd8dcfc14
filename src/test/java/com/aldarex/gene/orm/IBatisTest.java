package com.aldarex.gene.orm;

import static com.aldarex.gene.jdbc.JDBCTestSupport.*;
import static org.junit.Assert.*;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;

import org.junit.Test;

public class IBatisTest {

	@Test
	public void iBatisActionQueriesListsAndInserts() throws Exception {
		Context ctx = context("custIbatis", new String[] { "custId", "C005", "city", "Nice", "amount", "3.25", "memo", "ibatis" });
		assertEquals("0", run("custIbatis", ctx));
		assertEquals("Customer 5", ctx.getDataValue("custName"));
		IndexedCollection rows = (IndexedCollection) ctx.getDataElement("custList");
		assertEquals(8, rows.size());
		KeyedCollection last = (KeyedCollection) rows.getElementAt(7);
		assertEquals("C023", last.getDataValue("custId"));
		assertEquals("Customer 23", last.getDataValue("custName"));
		assertEquals("3.25", query("select AMOUNT from EX_ORDER where MEMO=?", "ibatis"));
		run("orderRemove", ctx);
	}
}
