/*
 * Starts GENE through MgmtSupport and checks the three entry points of its JMX agent: the JSR-160
 * connector with a password, the legacy RMI connector and the HTML adaptor. After stop() it checks
 * that each of them no longer answers. The second test builds a GENEJMXManager with a
 * ConnectorInfo only and binds it into a registry the test creates itself.
 */
package com.aldarex.gene.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Test;

import com.aldarex.gene.jmx.support.ConnectorInfo;
import com.aldarex.gene.jmx.support.GENEJMXManager;
import com.sun.jdmk.comm.RmiConnectorAddress;
import com.sun.jdmk.comm.RmiConnectorClient;

/**
 * The JMX agent of the JMX context file: JSR-160 connector with a password, legacy 1.0 connector
 * and HTML adaptor, all stopped by close().
 */
public class JMXAgentTest {

	@Test
	public void agentServesUntilClosed() throws Exception {
		MgmtSupport.start();
		try {
			JMXConnector c = MgmtSupport.connect("admin", "secret");
			assertTrue(c.getMBeanServerConnection().isRegistered(new ObjectName("Adaptor:name=html")));
			c.close();
			try {
				// A wrong password must be refused with a SecurityException.
				MgmtSupport.connect("admin", "wrong");
				fail("wrong password accepted");
			} catch (SecurityException e) {
			}

			RmiConnectorClient legacy = new RmiConnectorClient();
			// The legacy connector is reached on the same RMI port under the name "mgmtV10".
			legacy.connect(new RmiConnectorAddress("localhost", MgmtSupport.rmiPort, "mgmtV10"));
			assertTrue(legacy.isRegistered(new ObjectName("GENESystem:name=FlowFactory,type=Factory")));
			legacy.disconnect();

			HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + MgmtSupport.httpPort + "/").openConnection();
			assertEquals(200, http.getResponseCode());
			http.disconnect();
		} finally {
			// Stopping in finally frees the ports and the global state even when an assertion
			// fails.
			MgmtSupport.stop();
		}
		try {
			MgmtSupport.connect("admin", "secret");
			fail("JSR-160 connector still answers");
		} catch (IOException e) {
		}
		try {
			LocateRegistry.getRegistry("localhost", MgmtSupport.rmiPort).list();
			fail("registry still answers");
		} catch (RemoteException e) {
		}
		// The adaptor closes its socket on its own thread, shortly after close().
		for (int i = 0;; i++) {
			try {
				new Socket("localhost", MgmtSupport.httpPort).close();
			} catch (IOException e) {
				break;
			}
			if (i == 50)
				fail("HTML adaptor still answers");
			Thread.sleep(100);
		}
	}

	/** Without a RegistryInfo the connector binds into a registry already running. */
	@Test
	public void connectorWithoutRegistryInfo() throws Exception {
		// Set before the registry is created so that it listens on loopback too.
		MgmtSupport.loopbackRmi();
		int port = MgmtSupport.freePort();
		Registry registry = LocateRegistry.createRegistry(port);
		GENEJMXManager manager = new GENEJMXManager();
		try {
			ConnectorInfo info = new ConnectorInfo();
			info.setServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/plain");
			manager.addConnectorInfo(info);
			manager.initialize();
			JMXConnector c = JMXConnectorFactory.connect(new JMXServiceURL(info.getServiceURL()));
			// The connector registers itself as the first connector server, SN=0.
			assertTrue(c.getMBeanServerConnection().isRegistered(new ObjectName("Connector:type=RMIConnectorServer,SN=0")));
			c.close();
		} finally {
			// Closes the manager before the registry its connector is bound in is unexported.
			manager.close();
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
