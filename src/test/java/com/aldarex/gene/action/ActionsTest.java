/*
 * Runs the actions of the example biz "tools" on a factory loaded as "coreActions" through
 * FactoryTest.load. Each test gets a fresh clone of the tools context in newContext. Runs within
 * one test share that clone, so a field set by one run is still there for the next. run sets the
 * name and value pairs and returns the operation's result code, and value reads a field back as a
 * string.
 */
package com.aldarex.gene.action;

import static org.junit.Assert.*;

import com.aldarex.gene.component.FactoryTest;
import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.flow.GENEBusinessLogic;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.log.LogInterceptor;

import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each action through an operation of the example biz "tools" (flows/tools.xml).
 */
public class ActionsTest {
	static GENEFlowComponentFactory f;
	static GENEBusinessLogic tools;
	Context ctx;

	@BeforeClass
	public static void setUp() throws Exception {
		f = FactoryTest.load("coreActions");
		tools = (GENEBusinessLogic) f.getGENEFlow("tools");
	}

	@AfterClass
	public static void tearDown() {
		f.close();
	}

	@Before
	public void newContext() {
		ctx = (Context) tools.getContext().clone();
	}

	/** Sets the fields (name, value, ...) and runs the operation. */
	String run(String op, String[] values) throws Exception {
		// values holds name and value pairs, so its length must be even or the index i + 1
		// overruns.
		for (int i = 0; i < values.length; i += 2)
			ctx.setDataValue(values[i], values[i + 1]);
		return tools.execute(ctx, op);
	}

	String value(String name) throws Exception {
		return (String) ctx.getDataValue(name);
	}

	@Test
	public void fieldActions() throws Exception {
		assertEquals("0", run("compare", new String[] {"a", "3", "b", " 3 "}));
		// a is still "3" from the first run, and b is now "2", so the comparison gives "1".
		assertEquals("1", run("compare", new String[] {"b", "2"}));
		assertEquals("0", run("compute", new String[0]));
		assertEquals("7.0", value("sum"));
		// A non-numeric b makes compute return "-1" instead of a sum.
		assertEquals("-1", run("compute", new String[] {"b", "x"}));
		assertEquals("0", run("copy", new String[0]));
		assertEquals("3", value("key"));
		assertEquals("x", value("val"));
		final String[] logged = new String[1];
		// The spy records which component logs a message beginning "FMTString:", and the test
		// later checks that it is GENE_ACTION.
		LogInterceptor spy = new LogInterceptor() {
			public boolean log(String component, int type, int level, String message, Throwable e) {
				if (message.startsWith("FMTString:"))
					logged[0] = component;
				return false;
			}
		};
		GENELog.registLogInterceptor(spy);
		try {
			assertEquals("0", run("format", new String[] {"acctNo", "917"}));
		} finally {
			// GENELog's interceptor list is global, so the spy is removed even if the run fails.
			GENELog.unregistLogInterceptor(spy);
		}
		assertEquals("0000000917", value("packed"));
		assertEquals(GENEConstance.GENE_ACTION, logged[0]);
		assertEquals("0", run("trxNo", new String[0]));
		String first = value("trxNo");
		run("trxNo", new String[0]);
		assertEquals(4, first.length());
		// Two runs apart, the four-digit transaction number grows by 2.
		assertEquals(Integer.parseInt(first) + 2, Integer.parseInt(value("trxNo")));
		for (int i = 0; i < 3; i++)
			run("trxWrap", new String[0]);
		// After three trxWrap runs, the number has wrapped round to "1".
		assertEquals("1", value("trxNo"));
		assertEquals("0", run("random", new String[0]));
		assertTrue(value("rnd").matches("[0-9]{6}"));
	}

	@Test
	public void decrypt() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("DES");
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		random.setSeed(Base64.getDecoder().decode("R0VORWtleQ=="));
		// SHA1PRNG seeded before its first use gives the same bytes each time, so the generated
		// DES key is the same on every run, and the decrypt action can read the text.
		generator.init(random);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, generator.generateKey());
		String secret = Base64.getEncoder().encodeToString(cipher.doFinal("secret text".getBytes("UTF-8")));
		assertEquals("0", run("decrypt", new String[] {"secret", secret}));
		assertEquals("secret text", value("plain"));
		// A value that does not decrypt makes the action return "1".
		assertEquals("1", run("decrypt", new String[] {"secret", "AAAAAAAAAAA="}));
	}

	@Test
	public void rows() throws Exception {
		for (int i = 1; i <= 3; i++)
			assertEquals("0", run("rowAdd", new String[] {"key", "k" + i, "val", "v" + i}));
		assertEquals("3", run("rowCount", new String[0]));
		// val is cleared first so that "v2" can only come from rowGet finding k2.
		assertEquals("0", run("rowGet", new String[] {"key", "k2", "val", ""}));
		assertEquals("v2", value("val"));
		// rowSet updates the row that rowGet last found (k2). After k1 is deleted, that row sits
		// at index 0 with val "new".
		assertEquals("0", run("rowSet", new String[] {"val", "new"}));
		assertEquals("1", run("rowGet", new String[] {"key", "k9"}));
		assertEquals("0", run("rowDel", new String[] {"key", "k1"}));
		// key is still "k1" from the previous run, and that row is gone, so the deletion gives
		// "1".
		assertEquals("1", run("rowDel", new String[0]));
		IndexedCollection rows = (IndexedCollection) ctx.getDataElement("rows");
		assertEquals("new", ((KeyedCollection) rows.getElementAt(0)).getDataValue("val"));

		IndexedCollection picked = (IndexedCollection) ctx.getDataElement("picked");
		// The new row is cloned from picked's template element so that it has the same fields.
		KeyedCollection row = (KeyedCollection) picked.getDataElement().clone();
		row.setDataValue("key", "k3");
		picked.addDataElement(row);
		assertEquals("0", run("xmlRetPack", new String[0]));
		assertTrue(value("xml").startsWith("<XMLRetPack>\n<rows>\n"));
		assertTrue(value("xml").indexOf("<picked>") > 0 && value("xml").indexOf("\"new\"") > 0);
		// filter keeps only the rows whose key appears in picked, here k3.
		assertEquals("0", run("filter", new String[0]));
		assertEquals(1, rows.size());
		assertEquals("k3", ((KeyedCollection) rows.getElementAt(0)).getDataValue("key"));
		// a second failure in the same context still reports its own error
		ctx.removeDataElement("key");
		// With "key" removed, rowGet throws ObjectNotFoundException on both tries instead of
		// returning a code.
		for (int i = 0; i < 2; i++)
			try {
				run("rowGet", new String[0]);
				fail();
			} catch (ObjectNotFoundException e) {
			}
	}
}
