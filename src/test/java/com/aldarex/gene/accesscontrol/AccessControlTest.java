/*
 * Drives the business logic "acc" through the factory that MgmtSupport starts once for the class,
 * and checks which runs the access controllers admit or refuse. hold parks a run inside TestStep
 * on its own thread: it clones the biz context, sets "hold" to "yes" and waits up to ten seconds
 * on TestStep.entered. While that run still counts, the test fires further runs with run or
 * assertRefused. release counts down the shared latch, joins the parked threads and installs a new
 * latch before the next hold. Because TestStep's entered and release are static, each hold must be
 * matched by a release before later holds.
 */
package com.aldarex.gene.accesscontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.flow.GENEBusinessLogic;
import com.aldarex.gene.jdbc.GENEDataSource;
import com.aldarex.gene.jdbc.JDBCDriverDataSource;
import com.aldarex.gene.jmx.MgmtSupport;
import com.aldarex.gene.jmx.support.GENEJMXManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The context service accessManager of test resources mgmt/service.xml asks, around every run of
 * business logic "acc": a GENEAccessController, TimeOutNotifyAccessController "slowOps",
 * GENEConcurrentController "cc" (items in the database, at most 2 runs) and
 * GENEConcurrentAccessController "cac" (group acc.a + acc.b and item acc.c, 1 run each).
 */
public class AccessControlTest {
	private static GENEFlowComponentFactory factory;

	@BeforeClass
	public static void start() throws Exception {
		// One factory serves every test in the class and is stopped only in stop, so controller
		// counts carry over unless each test releases what it holds.
		factory = MgmtSupport.start();
	}

	@AfterClass
	public static void stop() {
		MgmtSupport.stop();
	}

	@Test
	public void concurrentAccessControllerLimitsGroup() throws Exception {
		GENEConcurrentController cc = (GENEConcurrentController) factory.getService(null, "cc");
		// While a is parked, b is refused, yet c, a separate item, still runs.
		Thread a = hold("a");
		assertRefused("b", "access [acc.b]");
		assertEquals("yes", run("c").getDataValue("ran"));
		// the refused run was ended in the controllers that had admitted it
		assertEquals(1, cc.getConcurrentCount());
		// The held run of a is the only one slowOps still lists, so the refused run of b left
		// nothing behind there.
		assertEquals(1, ((TimeOutNotifyAccessController) factory.getService(null, "slowOps")).getTimeOutOps(-1, 9).size());
		release(a);
		// Releasing a brings the count back to 0, and b is then admitted.
		assertEquals(0, cc.getConcurrentCount());
		assertEquals("yes", run("b").getDataValue("ran"));
	}

	@Test
	public void concurrentControllerLimitsAndPersistsItems() throws Exception {
		GENEConcurrentController cc = (GENEConcurrentController) factory.getService(null, "cc");
		factory.setFlowMonitorOpened(true);
		// Return codes as the assertions show them: 0 for each addition, 1 when acc.d is already
		// in g, 2 for the group "nogroup", which was never added, and 3 for acc.nop.
		assertEquals(0, cc.addAccessItem("acc.c", null, 1, 0, 0));
		assertEquals(0, cc.addNewAccessItemGroup("g", "G", "group", 1, 0));
		assertEquals(0, cc.addAccessItem("acc.d", "g", 0, 0, 0));
		assertEquals(0, cc.addAccessItem("acc.e", "g", 0, 0, 1));
		assertEquals(1, cc.addAccessItem("acc.d", "g", 0, 0, 0));
		assertEquals(2, cc.addAccessItem("acc.b", "nogroup", 0, 0, 0));
		assertEquals(3, cc.addAccessItem("acc.nop", null, 1, 0, 0));

		Thread c = hold("c");
		// acc.c was added with a maximum of 1, so a second c while one is parked is refused with
		// "ALLOWED:1]".
		assertRefused("c", "ALLOWED:1]");
		release(c);
		Thread d = hold("d");
		// d, with last argument 0, is refused at the group's limit of 1 ("(+0)"). e was added with
		// last argument 1, and it still runs while d holds the group's only place.
		assertRefused("d", "ALLOWED(GROUP):1(+0)");
		assertEquals("yes", run("e").getDataValue("ran"));
		c = hold("c");
		// With c and d both parked, the overall limit of 2 is reached, so b is refused even though
		// its own item has room.
		assertRefused("b", "ALLOWED(OVERALL):2");
		release(c, d);

		assertEquals(0, cc.editAccessItem("acc.e", "g", 0, 0, 2));
		assertEquals(0, cc.editAccessItemGroup("g", "G2", null, 3, 0));
		assertEquals(0, cc.removeAccessItem("acc.d", "g"));
		// The second removal of acc.d returns 1 because the first one already took it out.
		assertEquals(1, cc.removeAccessItem("acc.d", "g"));
		// A new controller reading through DBAccessItemProvider on "mgmtDS" sees only what cc
		// wrote to the database, so these reads prove that the edits were persisted.
		GENEConcurrentController loaded = new GENEConcurrentController();
		DBAccessItemProvider provider = new DBAccessItemProvider();
		provider.setDataSource((GENEDataSource) factory.getService(null, "mgmtDS"));
		loaded.setAccessItemProvider(provider);
		loaded.initialize("mgmt");
		Map item = (Map) loaded.getAccessItemsInfo(null).get(0);
		assertEquals("acc.c", item.get("id"));
		// Values read back from the database come as strings, such as "1" and "2", not as ints.
		assertEquals("1", item.get("maxConcurrent"));
		List items = loaded.getAccessItemsInfo("g");
		assertEquals(1, items.size());
		assertEquals("2", ((Map) items.get(0)).get("extra"));
		assertEquals("G2", loaded.getAccessItemGroupInfo("g").get("label"));
		assertEquals("3", loaded.getAccessItemGroupInfo("g").get("maxConcurrent"));
		assertEquals(0, cc.removeAccessItemGroup("g"));
		// Calling initialize again on the same controller rereads the database, so the removed
		// group g is gone.
		loaded.initialize("mgmt");
		assertNull(loaded.getAccessItemGroupInfo("g"));
		factory.setFlowMonitorOpened(false);
	}

	@Test
	public void dbProviderLoadsWhereLikeEscapesWithBackslash() throws Exception {
		// H2 without DEFAULT_ESCAPE= takes the backslash of the node id as LIKE escape
		JDBCDriverDataSource ds = new JDBCDriverDataSource();
		ds.setDriverName("org.h2.Driver");
		// The in-memory database is private to this test, builds its schema from the classpath,
		// and DB_CLOSE_DELAY=-1 keeps it alive between the provider's connections.
		ds.setDbURL("jdbc:h2:mem:mgmtEscape;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:gene-schema.sql'");
		ds.setUserName("sa");
		DBAccessItemProvider provider = new DBAccessItemProvider();
		provider.setDataSource(ds);
		AccessItemGroup group = new AccessItemGroup();
		group.setId("g");
		group.setMaxConcurrent(3);
		provider.addAccessItemGroup(group);
		AccessItem item = new AccessItem();
		item.setId("acc.c");
		provider.addAccessItem(item, "g");
		GENEConcurrentController loaded = new GENEConcurrentController();
		loaded.setAccessItemProvider(provider);
		// Loading succeeds only if the provider's query finds group g and its item acc.c, giving
		// maxConcurrent "3" and one item.
		loaded.initialize("mgmt");
		assertEquals("3", loaded.getAccessItemGroupInfo("g").get("maxConcurrent"));
		assertEquals(1, loaded.getAccessItemsInfo("g").size());
	}

	@Test
	public void timeOutNotifyWarnsOfSlowRuns() throws Exception {
		final List notes = new ArrayList();
		MBeanServer server = GENEJMXManager.getInstance().getMBeanServer();
		ObjectName slowOps = new ObjectName("GENESystem:name=SlowOps,type=AccessController");
		server.addNotificationListener(slowOps, (n, handback) -> notes.add(n), null, null);
		Thread a = hold("a");
		// Sleeping 80 ms lets the parked run pass the 50 ms threshold given to getTimeOutOps
		// below.
		Thread.sleep(80);
		// The call goes through the MBean server, so the signature array must match the Java types
		// long and int.
		List ops = (List) server.invoke(slowOps, "getTimeOutOps", new Object[] { 50L, 9 }, new String[] { "long", "int" });
		assertEquals("acc.a", ((Map) ops.get(0)).get("opId"));
		release(a);
		// By the time release has joined the held thread, the warning for acc.a has been delivered
		// to the listener.
		Notification n = (Notification) notes.get(0);
		assertEquals("emp_WARNING", n.getType());
		assertTrue(n.getMessage().contains("BIZ acc.a"));

		// runs begin and end on four threads while the running ones are listed
		final TimeOutNotifyAccessController c = new TimeOutNotifyAccessController();
		Thread[] runs = new Thread[4];
		for (int i = 0; i < runs.length; i++) {
			runs[i] = new Thread(() -> {
				for (int j = 0; j < 20000; j++) {
					c.beginAccess("acc.a");
					c.endAccess("acc.a", 0);
				}
			}, "run" + i);
			runs[i].start();
		}
		// The main thread keeps listing until every worker ends, so reads overlap with begin and
		// end calls. Because each begin is paired with an end, nothing is left listed afterwards.
		for (int i = 0; i < runs.length; i++)
			while (runs[i].isAlive())
				c.getTimeOutOps(-1, 9);
		assertEquals(0, c.getTimeOutOps(-1, 9).size());
	}

	private static Context run(String op) throws Exception {
		GENEBusinessLogic biz = (GENEBusinessLogic) factory.getGENEFlow("acc");
		// Each run gets its own clone of the biz context, so the field "ran" never carries over
		// between runs.
		Context ctx = (Context) biz.getContext().clone();
		biz.execute(ctx, op);
		return ctx;
	}

	/** Runs op on another thread and returns while its step holds. */
	private static Thread hold(final String op) throws Exception {
		final GENEBusinessLogic biz = (GENEBusinessLogic) factory.getGENEFlow("acc");
		final Context ctx = (Context) biz.getContext().clone();
		ctx.setDataValue("hold", "yes");
		Thread t = new Thread(() -> {
			try {
				biz.execute(ctx, op);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.start();
		// The wait fails after ten seconds if the run never reaches TestStep, for example when it
		// was refused.
		assertTrue(TestStep.entered.tryAcquire(10, TimeUnit.SECONDS));
		return t;
	}

	private static void release(Thread... held) throws InterruptedException {
		TestStep.release.countDown();
		for (int i = 0; i < held.length; i++)
			held[i].join();
		// A CountDownLatch cannot be reset, and a used one would let the next hold pass straight
		// through.
		TestStep.release = new CountDownLatch(1);
	}

	/** op is refused with a message containing text, and its step does not run. */
	private static void assertRefused(String op, String text) throws Exception {
		GENEBusinessLogic biz = (GENEBusinessLogic) factory.getGENEFlow("acc");
		Context ctx = (Context) biz.getContext().clone();
		try {
			biz.execute(ctx, op);
			fail(op + " was admitted");
		} catch (GENEConcurrentAccessException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(text));
		}
		// "ran" stays "" in the clone, which shows that the refused step never ran.
		assertEquals("", ctx.getDataValue("ran"));
	}
}
