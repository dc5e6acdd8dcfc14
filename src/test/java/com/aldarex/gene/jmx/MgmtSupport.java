package com.aldarex.gene.jmx;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.timerecorder.GENETimerRecorder;
import com.aldarex.gene.util.StartupListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.server.RMISocketFactory;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.log4j.LogManager;

/**
 * Test support: starts GENE as the web application does (StartupListener with the parameters of
 * a web.xml) from a copy of test resources mgmt/ whose JMX ports are free loopback ports: a time
 * recorder, log4j logging, a JMX agent and the flow factory "mgmt" exporting its MBeans.
 */
public class MgmtSupport {
	public static int rmiPort, httpPort;
	public static File root;
	private static StartupListener listener;
	private static ServletContextEvent event;
	private static String rootPath;

	/** Makes RMI (the JMX registry and connectors) of this JVM listen on loopback only. */
	public static void loopbackRmi() throws IOException {
		System.setProperty("java.rmi.server.hostname", "localhost");
		if (RMISocketFactory.getSocketFactory() == null)
			RMISocketFactory.setSocketFactory(new RMISocketFactory() {
				public ServerSocket createServerSocket(int port) throws IOException {
					return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
				}
				public Socket createSocket(String host, int port) throws IOException {
					return new Socket(host, port);
				}
			});
	}

	/** Starts GENE; RMI listens on loopback only. */
	public static GENEFlowComponentFactory start() throws Exception {
		loopbackRmi();
		rmiPort = freePort();
		httpPort = freePort();
		root = Files.createTempDirectory("mgmt").toFile();
		copy(new File(MgmtSupport.class.getResource("/mgmt").toURI()), root);
		final Map params = new HashMap();
		params.put("settingsRoot", root.getPath());
		params.put("timeRecorderImplClass", "com.aldarex.gene.timerecorder.GardenerRecorderImpl");
		params.put("logImplClass", "com.aldarex.gene.log.GENELog4jLog");
		params.put("logSettingFile", "log4j.xml");
		params.put("appendUniqLogId", "true");
		params.put("uniqLogIdLen", "6");
		params.put("JMXContextFile", "jmx.xml");
		params.put("factoryName", "mgmt");
		params.put("iniFile", "settings.xml");
		params.put("rootContextName", "mroot");
		params.put("logMBeanId", "GENELog");
		ServletContext context = (ServletContext) Proxy.newProxyInstance(MgmtSupport.class.getClassLoader(),
				new Class[] { ServletContext.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getInitParameter") ? params.get(args[0]) : null;
					}
				});
		rootPath = System.getProperty("ROOTPATH");
		listener = new StartupListener();
		event = new ServletContextEvent(context);
		listener.contextInitialized(event);
		return (GENEFlowComponentFactory) ComponentFactory.getComponentFactory("mgmt");
	}

	/** Stops GENE and puts back the global state it changed. */
	public static void stop() {
		listener.contextDestroyed(event);
		ComponentFactory.removeComponentFactory("mgmt");
		GENELog.logInstance = null;
		GENELog.appendUniqId = false;
		GENETimerRecorder.setTimeRecorderIF(null);
		LogManager.resetConfiguration();
		delete(root);
		if (rootPath == null)
			System.clearProperty("ROOTPATH");
		else
			System.setProperty("ROOTPATH", rootPath);
	}

	/** Connects to the JSR-160 connector of the agent. */
	public static JMXConnector connect(String user, String password) throws IOException {
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + rmiPort + "/mgmt");
		return JMXConnectorFactory.connect(url,
				Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] { user, password }));
	}

	public static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		s.close();
		return s.getLocalPort();
	}

	private static void delete(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		f.delete();
	}

	/** Copies the folder from into to, with @RMI@ and @HTTP@ of its files replaced by the ports. */
	public static void copy(File from, File to) throws IOException {
		File[] files = from.listFiles();
		for (int i = 0; i < files.length; i++) {
			File target = new File(to, files[i].getName());
			if (files[i].isDirectory()) {
				target.mkdir();
				copy(files[i], target);
			} else {
				String text = new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8);
				text = text.replace("@RMI@", "" + rmiPort).replace("@HTTP@", "" + httpPort);
				Files.write(target.toPath(), text.getBytes(StandardCharsets.UTF_8));
			}
		}
	}
}
