/*
 * Checks two parameter providers: the factory's default in-memory one and one that is backed by
 * the GENE_SRVPARAMS table. The database provider keys rows by a node prefix built from the JMX
 * registry host, port and application name. The test installs its own JMX manager in the JVM-wide
 * singleton and restores the previous one afterwards. It reads, updates, inserts and reloads
 * values, and checks that rows of other nodes stay untouched.
 */
package com.aldarex.gene.param;

import static com.aldarex.gene.jdbc.JDBCTestSupport.*;
import static org.junit.Assert.*;

import com.aldarex.gene.jmx.support.GENEJMXManager;
import com.aldarex.gene.param.provider.GENEDBParamProvider;
import com.aldarex.gene.param.provider.GENEParamProvider;
import com.aldarex.gene.param.provider.ParamProvider;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ParamProviderTest {

	/** A factory's default provider serves the given map; an update (from PersistentManager) changes nothing. */
	@Test
	public void factoryDefaultParamProviderKeepsItsMap() throws Exception {
		ParamProvider params = factory().getParamProvider();
		Map values = new HashMap();
		values.put("pageSize", "10");
		((GENEParamProvider) params).setParams(values);
		// The default provider's update is a no-op, so the value set through setParams stays "10".
		params.updateValue("pageSize", "20");
		assertEquals("10", params.getValue("pageSize"));
	}

	@Test
	public void dbParamProviderLoadsGetsAndUpdatesThisNodesRows() throws Exception {
		// Binding to port 0 gets a free port from the OS. The socket is closed at once, since only
		// the number is needed for the registry info.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// A JMX manager config whose RegistryInfo host, port and appName make up this node's
		// prefix "[localhost:port\jdbc_Test].".
		File jmx = File.createTempFile("gene-jmx", ".xml");
		FileWriter out = new FileWriter(jmx);
		out.write("<GENEJMXManager class=\"com.aldarex.gene.jmx.support.GENEJMXManager\"><RegistryInfo class=\"com.aldarex.gene.jmx.support.RegistryInfo\" host=\"localhost\" port=\""
				+ port + "\" appName=\"jdbc_Test\"/></GENEJMXManager>");
		out.close();
		// Other nodes' prefixes of the same length: only the LIKE filter keeps their rows out.
		String node = "[localhost:" + port + "\\jdbc_Test].", other = "[otherhost:" + port + "\\jdbc_Test].";
		// Differs from this node only at the app name's "_", a single-character wildcard in SQL
		// LIKE. title being null below shows the provider does not match it as a wildcard.
		String near = "[localhost:" + port + "\\jdbcXTest].";
		String insert = "insert into GENE_SRVPARAMS (PARAM_ID, PARAM_VALUE) values (?, ?)";
		update(insert, new String[] { node + "pageSize", "10" });
		update(insert, new String[] { other + "pageSize", "99" });
		update(insert, new String[] { other + "title", "other" });
		update(insert, new String[] { near + "title", "near" });
		// The JMX manager is a JVM-wide singleton: ours replaces any other only for this test.
		Field instance = GENEJMXManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Kept so the finally block can put the previous singleton back.
		Object before = instance.get(null);
		GENEJMXManager.initializeFrom(jmx.getPath());
		try {
			GENEDBParamProvider params = (GENEDBParamProvider) service("paramProvider");
			assertEquals("10", params.getValue("pageSize"));
			assertNull(params.getValue("title"));
			// pageSize updates an existing row. title has no row for this node yet, yet it reads
			// back and survives loadParamCache, so it was stored in the table.
			params.updateValue("pageSize", "20");
			params.updateValue("title", "GENE");
			assertEquals("GENE", params.getValue("title"));
			params.loadParamCache();
			assertEquals("20", params.getValue("pageSize"));
			assertEquals("GENE", params.getValue("title"));
			// The same parameter of another node is unchanged after this node's update.
			assertEquals("99", query("select PARAM_VALUE from GENE_SRVPARAMS where PARAM_ID=?", other + "pageSize"));
		} finally {
			GENEJMXManager.getInstance().close();
			instance.set(null, before);
			jmx.delete();
			// The pattern covers the jdbc_Test and jdbcXTest rows, so every row inserted above is
			// removed.
			update("delete from GENE_SRVPARAMS where PARAM_ID like ?", new String[] { "%Test]%" });
		}
	}
}
