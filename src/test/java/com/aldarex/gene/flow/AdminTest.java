/*
 * Calls flow administration on a factory loaded once as "coreAdmin", as the JMX operations would.
 * run executes an operation on a fresh clone of the biz context. The tests stop and start an
 * operation and a whole flow, reload flows while another thread lists them, replace one biz, and
 * read the access counts the monitor collects.
 */
package com.aldarex.gene.flow;

import static org.junit.Assert.*;

import com.aldarex.gene.accesscontrol.AccessInfo;
import com.aldarex.gene.accesscontrol.GENEAccessException;
import com.aldarex.gene.component.FactoryTest;
import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Flow administration on the factory, as the JMX operations call it.
 */
public class AdminTest {
	static GENEFlowComponentFactory f;

	@BeforeClass
	public static void setUp() {
		f = FactoryTest.load("coreAdmin");
	}

	@AfterClass
	public static void tearDown() {
		f.close();
	}

	static String run(String biz, String op) throws Exception {
		GENEBusinessLogic b = (GENEBusinessLogic) f.getGENEFlow(biz);
		return b.execute((Context) b.getContext().clone(), op);
	}

	@Test
	public void stopAndStart() throws Exception {
		// A stopped operation is counted and refused with GENEAccessException until startOp.
		f.stopOp("demo", "callers");
		assertEquals(1, f.getStoppedOpCount());
		try {
			run("demo", "callers");
			fail();
		} catch (GENEAccessException e) {
		}
		f.startOp("demo", "callers");
		assertEquals(0, f.getStoppedOpCount());
		assertEquals("0", run("demo", "callers"));

		// Stopping the flow calc also makes demo.callers fail with GENEAccessException, until calc
		// is started again.
		f.stopFlow("calc");
		try {
			run("demo", "callers");
			fail();
		} catch (GENEAccessException e) {
		}
		f.startFlow("calc");
		assertEquals("0", run("demo", "callers"));
	}

	@Test
	public void listWhileFlowsLoad() throws Exception {
		// Reloads run on another thread while the main thread keeps listing bizs, so listing
		// overlaps loading. Afterwards calc is still cached as one instance.
		Thread loader = new Thread(() -> {
			for (int i = 0; i < 5; i++) {
				f.reloadAllFlow();
				f.loadAllBizs();
			}
		});
		loader.start();
		try {
			while (loader.isAlive())
				f.getBizList();
		} finally {
			loader.join();
		}
		assertSame(f.getGENEFlow("calc"), f.getGENEFlow("calc"));
	}

	@Test
	public void reloadBiz() throws Exception {
		GENEFlow tools = f.getGENEFlow("tools");
		f.reloadBiz("tools");
		// reloadBiz replaces the cached flow, and later lookups all return the new one.
		assertNotSame(tools, f.getGENEFlow("tools"));
		assertSame(f.getGENEFlow("tools"), f.getGENEFlow("tools"));
		assertEquals("0", run("tools", "rowCount"));
	}

	@Test
	public void monitor() throws Exception {
		// Nothing is recorded before the monitor is opened.
		assertNull(f.getFlowAccessInfo("calc.inc"));
		f.setFlowMonitorOpened(true);
		try {
			run("calc", "inc");
			run("demo", "callers");
			run("demo", "callers");
			List top = f.getTopAccessInfo(AccessInfo.ACCESS_COUNT, 2);
			assertEquals(2, top.size());
			AccessInfo first = (AccessInfo) top.get(0);
			assertSame(first, f.getFlowAccessInfo("calc.inc"));
			// calc.inc is first with 3, after one direct run and two runs of demo.callers. The
			// second entry counts 2.
			assertEquals(3, first.getAccessValueOf(AccessInfo.ACCESS_COUNT));
			assertEquals(2, ((AccessInfo) top.get(1)).getAccessValueOf(AccessInfo.ACCESS_COUNT));
			assertEquals("0", ((Map) f.getTopAccessInfoMap(AccessInfo.ACCESS_COUNT, 1).get(0)).get("lastRetValue"));
		} finally {
			// The monitor is switched off even if an assertion fails, so later tests on f run
			// without it.
			f.setFlowMonitorOpened(false);
		}
	}
}
