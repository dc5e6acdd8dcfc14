package com.aldarex.gene.web;

import com.aldarex.gene.jmx.MgmtSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test support: the example web application (a copy of src/main/webapp with its WEB-INF/web.xml) in an
 * embedded Jetty on a free loopback port, started once per JVM on first use, with the test
 * classpath as its classes and JSP support. Requests go through real HTTP; cookies (the HTTP
 * session) are kept between requests until {@link #clearCookies()}. Redirects are not followed.
 */
public final class WebAppServer {
	private static Server server;
	private static String baseUrl;
	/** The copy of src/main/webapp that the server runs, made on the first start. */
	public static File root;
	/** The port of the copy's JMX agent (jmx.xml), free when the copy was made. */
	private static int jmxPort;
	private static final Map cookies = new LinkedHashMap();

	private WebAppServer() {
	}

	/** The answer to a request. */
	public static class Response {
		public int status;
		public String contentType;
		public byte[] body;
		public Map headers;

		/** The body decoded as UTF-8. */
		public String text() {
			try {
				return new String(body, "UTF-8");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		/** The first value of a response header, or null. */
		public String header(String name) {
			List values = (List) headers.get(name);
			return values == null ? null : (String) values.get(0);
		}
	}

	/** Starts the server unless it is running. */
	public static synchronized void start() {
		if (server != null)
			return;
		try {
			MgmtSupport.loopbackRmi();
			if (root == null) {
				root = Files.createTempDirectory("webapp").toFile();
				MgmtSupport.copy(new File("src/main/webapp"), root);
				jmxPort = MgmtSupport.freePort();
				Path jmx = new File(root, "WEB-INF/gene/jmx.xml").toPath();
				Files.write(jmx, new String(Files.readAllBytes(jmx), "UTF-8").replace("47099", "" + jmxPort).getBytes("UTF-8"));
			}
			Server s = new Server(new InetSocketAddress("127.0.0.1", 0));
			WebAppContext webapp = new WebAppContext(root.getAbsolutePath(), "/");
			webapp.setParentLoaderPriority(true);
			webapp.setAttribute("org.eclipse.jetty.containerInitializers",
					Arrays.asList(new ContainerInitializer[] { new ContainerInitializer(new JettyJasperInitializer(), null) }));
			webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
			webapp.setThrowUnavailableOnStartupException(true);
			s.setHandler(webapp);
			s.setStopAtShutdown(true);
			s.start();
			server = s;
			baseUrl = "http://127.0.0.1:" + ((ServerConnector) s.getConnectors()[0]).getLocalPort() + "/";
		} catch (Exception e) {
			throw new RuntimeException("Could not start the example web application", e);
		}
	}

	/** Stops the server (the application's contextDestroyed runs); the next request starts it again. */
	public static synchronized void stop() throws Exception {
		if (server != null)
			server.stop();
		server = null;
		cookies.clear();
	}

	/** Connects to the example's JMX connector (WEB-INF/gene/jmx.xml); starts the server if needed. */
	public static JMXConnector jmx() throws Exception {
		start();
		return JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + jmxPort + "/gene"),
				Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] { "admin", "gene" }));
	}

	/** The application's base URL, e.g. "http://127.0.0.1:12345/"; starts the server if needed. */
	public static String baseUrl() {
		start();
		return baseUrl;
	}

	/** Forgets the cookies, so the next request starts a new HTTP session. */
	public static synchronized void clearCookies() {
		cookies.clear();
	}

	/** GET path (relative to the base URL, e.g. "query.do?a=1"). */
	public static Response get(String path) throws Exception {
		return send(path, null, null, null);
	}

	/** POST an url-encoded form of name, value pairs. */
	public static Response post(String path, String... form) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < form.length; i += 2)
			sb.append(i == 0 ? "" : "&").append(java.net.URLEncoder.encode(form[i], "UTF-8")).append('=')
					.append(java.net.URLEncoder.encode(form[i + 1], "UTF-8"));
		return send(path, null, "application/x-www-form-urlencoded; charset=UTF-8", sb.toString().getBytes("UTF-8"));
	}

	/** POST multipart/form-data: one file under field, plus name, value pairs. */
	public static Response upload(String path, String field, String fileName, byte[] content, String... form)
			throws Exception {
		String boundary = "----GENETestBoundary";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < form.length; i += 2)
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + form[i] + "\"\r\n\r\n"
					+ form[i + 1] + "\r\n").getBytes("UTF-8"));
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\""
				+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		out.write(content);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return send(path, null, "multipart/form-data; boundary=" + boundary, out.toByteArray());
	}

	/**
	 * Sends a request: GET when body is null, else POST with the given content type. headers are
	 * name, value pairs (e.g. "Accept-Language", "zh-CN"), may be null.
	 */
	public static Response send(String path, String[] headers, String contentType, byte[] body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
		con.setInstanceFollowRedirects(false);
		synchronized (WebAppServer.class) {
			StringBuffer cookie = new StringBuffer();
			for (Iterator it = cookies.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				cookie.append(cookie.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
			}
			if (cookie.length() > 0)
				con.setRequestProperty("Cookie", cookie.toString());
		}
		for (int i = 0; headers != null && i < headers.length; i += 2)
			con.setRequestProperty(headers[i], headers[i + 1]);
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			OutputStream os = con.getOutputStream();
			os.write(body);
			os.close();
		}
		Response r = new Response();
		r.status = con.getResponseCode();
		r.contentType = con.getContentType();
		r.headers = con.getHeaderFields();
		List setCookies = (List) r.headers.get("Set-Cookie");
		for (int i = 0; setCookies != null && i < setCookies.size(); i++) {
			String c = ((String) setCookies.get(i)).split(";")[0];
			int eq = c.indexOf('=');
			synchronized (WebAppServer.class) {
				cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
			}
		}
		InputStream in = r.status >= 400 ? con.getErrorStream() : con.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; in != null && (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		if (in != null)
			in.close();
		r.body = buf.toByteArray();
		return r;
	}
}
