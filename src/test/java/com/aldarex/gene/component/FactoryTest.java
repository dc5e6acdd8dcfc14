/*
 * Loads the example settings of the web application into a GENEFlowComponentFactory, and checks
 * settings, data, format and type definitions, contexts and services. load is also used by
 * ActionsTest and AdminTest, each under its own factory name, so one set of example files serves
 * them all. settingsFileNamedWithoutFolder writes a rewritten copy of the settings to the working
 * folder and names it without a folder.
 */
package com.aldarex.gene.component;

import static org.junit.Assert.*;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.datatype.DataType;
import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.gene.format.FormatElement;
import com.aldarex.gene.jdbc.JDBCDriverDataSource;
import com.aldarex.gene.transaction.DataSourceTransactionManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads the example configuration of the web application the way StartupListener does.
 */
public class FactoryTest {
	/** The example settings file, relative to the project folder. */
	public static final String SETTINGS = "src/main/webapp/WEB-INF/gene/settings.xml";

	/**
	 * Shared by the tests here and closed once in tearDown.
	 */
	static GENEFlowComponentFactory f;

	/** A factory over the example configuration, registered under name, with root context "root". */
	public static GENEFlowComponentFactory load(String name) {
		GENEFlowComponentFactory factory = new GENEFlowComponentFactory();
		factory.setName(name);
		factory.setRootContextName("root");
		// initializeComponentFactory returns the factory itself when loading succeeds, so
		// assertSame fails on any other result.
		assertSame(factory, factory.initializeComponentFactory(name, SETTINGS));
		return factory;
	}

	@BeforeClass
	public static void setUp() {
		f = load("coreFactory");
	}

	@AfterClass
	public static void tearDown() {
		f.close();
	}

	@Test
	public void settingsAndDefinitions() throws Exception {
		assertEquals("flows", f.getSettingValue("paths.operations"));
		KeyedCollection acct = (KeyedCollection) f.getDataElement(null, "acctData");
		assertEquals("0", acct.getDataValue("balance"));
		IndexedCollection list = (IndexedCollection) acct.getDataElement("trxList");
		assertEquals(0, list.size());
		assertNotNull(((KeyedCollection) list.getDataElement()).getDataElement("trxNo"));
		// Each lookup of "acctData" builds a new collection, not the cached one.
		assertNotSame(acct, f.getDataElement(null, "acctData"));

		FormatElement fmt = f.getFormatElement(null, "acctNoFmt");
		Context ctx = f.getContext(null, "acctCtx");
		ctx.setDataValue("acctNo", "42");
		// The format pads the account number to ten digits, "42" becomes "0000000042", and
		// unFormat strips the zeros again, so "0000000917" gives "917".
		assertEquals("0000000042", fmt.format(ctx));
		fmt.unFormat("0000000917", ctx);
		assertEquals("917", ctx.getDataValue("acctNo"));

		DataType amount = (DataType) f.getDataTypeDefine().get("Amount");
		// Amount gives an Integer and refuses "-1" with InvalidDataException.
		assertEquals(new Integer(12), amount.convertFromString("12", Locale.CHINA));
		try {
			amount.convertFromString("-1", Locale.CHINA);
			fail();
		} catch (InvalidDataException e) {
		}
	}

	@Test
	public void settingsFileNamedWithoutFolder() throws Exception {
		// a copy of the example settings in the working folder, naming files from there
		String dir = SETTINGS.substring(0, SETTINGS.lastIndexOf('/') + 1);
		String text = new String(Files.readAllBytes(Paths.get(SETTINGS)), StandardCharsets.UTF_8);
		// Every value="name.xml" becomes value="src/main/webapp/WEB-INF/gene/name.xml", and
		// "flows" gets the same prefix, so the copy finds the files from the working folder.
		text = text.replaceAll("value=\"(\\w+)\\.xml\"", "value=\"" + dir + "$1.xml\"").replace("value=\"flows\"", "value=\"" + dir + "flows\"");
		File file = new File("factoryTestSettings.xml");
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		GENEFlowComponentFactory factory = new GENEFlowComponentFactory();
		try {
			// Only the bare file name is passed, so it resolves against the working folder.
			assertSame(factory, factory.initializeComponentFactory("coreNoFolder", file.getName()));
			assertEquals("acctCtx", factory.getGENEFlow("acct").getContext().getName());
		} finally {
			// The factory is closed and the copied file removed even when an assertion fails.
			factory.close();
			file.delete();
		}
	}

	@Test
	public void contextsAndServices() throws Exception {
		Context root = f.getContextNamed("root");
		Context a = f.getContext(null, "acctCtx"), b = f.getContext(null, "acctCtx");
		// Each getContext call makes a new context under root, so setting balance on a leaves b at
		// "0".
		assertNotSame(a, b);
		assertSame(root, a.getParent());
		a.setDataValue("balance", "7");
		assertEquals("0", b.getDataValue("balance"));
		assertEquals("GENE example", a.getDataValue("appName"));
		assertTrue(a.getService("transactionManager") instanceof DataSourceTransactionManager);
		JDBCDriverDataSource ds = (JDBCDriverDataSource) f.getService(null, "exampleDataSource");
		// A service fetched from the factory and through a context is the same instance.
		assertSame(ds, a.getService("exampleDataSource"));
		Connection con = ds.getConnection();
		assertTrue(con.createStatement().executeQuery("SELECT COUNT(*) FROM GENE_SRVPARAMS").next());
		con.close();
		// Flows are cached: two lookups of "acct" give the same object.
		assertSame(f.getGENEFlow("acct"), f.getGENEFlow("acct"));
		assertEquals("acctCtx", f.getGENEFlow("acct").getContext().getName());
		try {
			f.getGENEFlow("nosuch");
			fail();
		} catch (Exception e) {
		}
	}
}
