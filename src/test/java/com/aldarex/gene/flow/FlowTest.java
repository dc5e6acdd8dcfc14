/*
 * Runs the business-logic flows of the factory "coreFlows" and checks the return codes and context
 * fields they leave behind. setUp loads the factory once for the whole class and tearDown closes
 * it. Each test gets a flow by id through biz(), fills a copy of its context through input(), and
 * then calls execute() with or without an operation name.
 */
package com.aldarex.gene.flow;

import static org.junit.Assert.*;

import com.aldarex.gene.component.FactoryTest;
import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the business logic of the example configuration (flows/acct.xml, demo.xml, calc.xml).
 */
public class FlowTest {
	/**
	 * Shared by all tests: it is set in setUp and closed in tearDown, so no test may close it.
	 */
	static GENEFlowComponentFactory f;

	@BeforeClass
	public static void setUp() {
		f = FactoryTest.load("coreFlows");
	}

	@AfterClass
	public static void tearDown() {
		f.close();
	}

	static GENEBusinessLogic biz(String id) throws Exception {
		return (GENEBusinessLogic) f.getGENEFlow(id);
	}

	/** A clone of the biz's context holding the given field values (name, value, ...). */
	static Context input(GENEBusinessLogic biz, String[] values) throws Exception {
		// Values must come in name/value pairs: with an odd-length array, values[i + 1] throws
		// ArrayIndexOutOfBoundsException on the last name.
		Context ctx = (Context) biz.getContext().clone();
		for (int i = 0; i < values.length; i += 2)
			ctx.setDataValue(values[i], values[i + 1]);
		return ctx;
	}

	@Test
	public void depositThroughTemplate() throws Exception {
		GENEBusinessLogic acct = biz("acct");
		Context ctx = input(acct, new String[] {"acctNo", "42", "amount", "5", "balance", "10"});
		// Run without an operation name; the expected balance is 10 + 5, read back as "15.0".
		assertEquals("0", acct.execute(ctx));
		KeyedCollection out = (KeyedCollection) acct.getOutput(ctx, "deposit");
		assertEquals("15.0", out.getDataValue("balance"));
		assertEquals(8, ((String) out.getDataValue("trxNo")).length());
		IndexedCollection rows = (IndexedCollection) ctx.getDataElement("trxList");
		assertEquals(1, rows.size());
		assertEquals("5", ((KeyedCollection) rows.getElementAt(0)).getDataValue("amount"));
		assertEquals("0", ctx.getDataValue("retValue"));
		// The same context is reused, so "history" runs after the deposit; this call is expected
		// to return "1".
		assertEquals("1", acct.execute(ctx, "history"));

		// No balance is given here, and a zero amount is expected to fail with "1" and errorCode
		// E001 while balance reads "0".
		ctx = input(acct, new String[] {"acctNo", "42", "amount", "0"});
		assertEquals("1", acct.execute(ctx, "deposit"));
		assertEquals("E001", ctx.getDataValue("errorCode"));
		assertEquals("0", ctx.getDataValue("balance"));
	}

	@Test
	public void routing() throws Exception {
		GENEBusinessLogic demo = biz("demo");
		Context ctx = input(demo, new String[] {"type", "loop"});
		// With type "loop" the route is expected to leave count at "3.0" and msg at "2.0".
		assertEquals("0", demo.execute(ctx, "route"));
		assertEquals("3.0", ctx.getDataValue("count"));
		assertEquals("2.0", ctx.getDataValue("msg"));
		// Type "ctp" with no operation name, and the unknown type "x" through "route", are both
		// expected to end with "9".
		assertEquals("9", demo.execute(input(demo, new String[] {"type", "ctp"})));
		assertEquals("9", demo.execute(input(demo, new String[] {"type", "x"}), "route"));
		ctx = input(demo, new String[] {"type", "fail"});
		assertEquals("E500", demo.execute(ctx, "route"));
		assertEquals("failed", ctx.getDataValue("errorMsg"));
	}

	@Test
	public void callers() throws Exception {
		GENEBusinessLogic demo = biz("demo");
		// Starting from count 4, the "callers" operation is expected to leave count at "9.0".
		Context ctx = input(demo, new String[] {"count", "4"});
		assertEquals("0", demo.execute(ctx, "callers"));
		assertEquals("9.0", ctx.getDataValue("count"));
	}
}
