package com.aldarex.gene.param;

import static com.aldarex.gene.jdbc.JDBCTestSupport.*;
import static org.junit.Assert.*;

import com.aldarex.gene.jmx.support.GENEJMXManager;
import com.aldarex.gene.param.provider.GENEDBParamProvider;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Test;

public class ParamProviderTest {

	@Test
	public void dbParamProviderLoadsGetsAndUpdatesThisNodesRows() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		File jmx = File.createTempFile("gene-jmx", ".xml");
		FileWriter out = new FileWriter(jmx);
		out.write("<GENEJMXManager class=\"com.aldarex.gene.jmx.support.GENEJMXManager\"><RegistryInfo class=\"com.aldarex.gene.jmx.support.RegistryInfo\" host=\"localhost\" port=\""
				+ port + "\" appName=\"jdbcTest\"/></GENEJMXManager>");
		out.close();
		String node = "[localhost:" + port + "\\jdbcTest].", other = "[otherhost:1\\jdbcTest].";
		String insert = "insert into GENE_SRVPARAMS (PARAM_ID, PARAM_VALUE) values (?, ?)";
		update(insert, new String[] { node + "pageSize", "10" });
		update(insert, new String[] { other + "pageSize", "99" });
		update(insert, new String[] { other + "title", "other" });
		// The JMX manager is a JVM-wide singleton: ours replaces any other only for this test.
		Field instance = GENEJMXManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Object before = instance.get(null);
		GENEJMXManager.initializeFrom(jmx.getPath());
		try {
			GENEDBParamProvider params = (GENEDBParamProvider) service("paramProvider");
			assertEquals("10", params.getValue("pageSize"));
			assertNull(params.getValue("title"));
			params.updateValue("pageSize", "20");
			params.updateValue("title", "GENE");
			params.loadParamCache();
			assertEquals("20", params.getValue("pageSize"));
			assertEquals("GENE", params.getValue("title"));
			assertEquals("99", query("select PARAM_VALUE from GENE_SRVPARAMS where PARAM_ID=?", other + "pageSize"));
		} finally {
			GENEJMXManager.getInstance().close();
			instance.set(null, before);
			jmx.delete();
			update("delete from GENE_SRVPARAMS where PARAM_ID like ?", new String[] { "%jdbcTest]%" });
		}
	}
}
