package com.aldarex.gene.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.aldarex.gene.accesscontrol.AccessInfo;
import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.web.servlet.mvc.AbstractController;

/** The example web application's actions (WEB-INF/gene/actions.xml) through HTTP. */
public class WebAppTest {

	@After
	public void forgetSession() {
		WebAppServer.clearCookies();
	}

	private static String text(WebAppServer.Response r) {
		assertEquals(r.text(), 200, r.status);
		return r.text();
	}

	private static String journal() throws Exception {
		String page = text(WebAppServer.get("members.do"));
		return page.substring(page.indexOf("<span id=\"journal\">"), page.indexOf("</span>", page.indexOf("journal")));
	}

	/** Form input runs the register operation; Age converts "042" to 42; the JSP shows the result. */
	@Test
	public void registerRunsTheOperation() throws Exception {
		String page = text(WebAppServer.post("register.do", "name", "Ann", "age", "042"));
		assertTrue(page, page.contains("Registered <span id=\"name\">Ann</span>, age <span id=\"age\">42</span>"));
		assertTrue(text(WebAppServer.get("members.do")).contains("<td>Ann</td><td>42</td>"));
	}

	/** An empty required field or an invalid value shows the input view with the messages. */
	@Test
	public void invalidInputShowsTheInputView() throws Exception {
		// multipart, since Jetty gives an empty url-encoded value as the interned ""
		String page = text(WebAppServer.upload("register.do", "file", "f.txt", new byte[0], "name", "", "age", "1"));
		assertTrue(page, page.contains("Errors: name: Required field"));
		page = text(WebAppServer.post("register.do", "name", "Bea", "age", "200"));
		assertTrue(page, page.contains("Errors: age: rangeError") && page.contains("value=\"Bea\""));
		assertTrue(!text(WebAppServer.get("members.do")).contains("<td>Bea</td>"));
	}

	/** The second step failing (a name already there) rolls back the first step's journal entry. */
	@Test
	public void failingStepRollsBackAndShowsTheExceptionView() throws Exception {
		text(WebAppServer.post("register.do", "name", "Rollo", "age", "30"));
		String before = journal();
		String page = text(WebAppServer.post("register.do", "name", "Rollo", "age", "31"));
		assertTrue(page, page.contains("Failed for Rollo: <span id=\"error\">name already registered</span>"));
		assertTrue(page, page.contains("GENEJDBCException"));
		assertEquals(before, journal());
	}

	/** $_req.next='list' picks the RedirectView back to the list. */
	@Test
	public void requestParameterTransitionRedirects() throws Exception {
		WebAppServer.Response r = WebAppServer.post("register.do", "name", "Cid", "age", "3", "next", "list");
		assertEquals(302, r.status);
		assertTrue(r.header("Location"), r.header("Location").endsWith("/members.do"));
	}

	/** An action without a flow forwards to its view; an unknown action is 404. */
	@Test
	public void actionWithoutFlowForwards() throws Exception {
		assertTrue(text(WebAppServer.get("registerForm.do")).contains("<form method=\"post\" action=\"register.do\">"));
		assertEquals(404, WebAppServer.get("noSuchAction.do").status);
	}

	/** GENEBizLogicComponentCallController runs the operation on the posted fields. */
	@Test
	public void bizLogicComponentCall() throws Exception {
		assertTrue(text(WebAppServer.post("hello.do", "name", "Zoe")).contains("Hello, <span id=\"name\">Zoe</span>!"));
	}

	/** login opens a session whose context later actions see; logout still shows it, then ends it. */
	@Test
	public void sessionOpensAndEnds() throws Exception {
		assertTrue(text(WebAppServer.post("login.do", "userName", "alice")).contains("<span id=\"user\">alice</span>"));
		assertTrue(text(WebAppServer.get("members.do")).contains("<span id=\"user\">alice</span>"));
		assertTrue(text(WebAppServer.get("logout.do")).contains("<span id=\"user\">alice</span>"));
		assertTrue(text(WebAppServer.get("members.do")).contains("<span id=\"user\"></span>"));
	}

	/** "Prev" of the task tree comes from WEB-INF/resources.xml in the request's language. */
	@Test
	public void resourcesFollowTheLocale() throws Exception {
		String[] zh = { "Accept-Language", "zh-CN" }, en = { "Accept-Language", "en" };
		assertTrue(WebAppServer.send("tkTree.do?pNodeID=tkAcct", zh, null, null).text().contains(">\u8fd4\u56de</a>"));
		assertTrue(WebAppServer.send("tkTree.do?pNodeID=tkAcct", en, null, null).text().contains(">Back</a>"));
	}

	/** A controller's monitor counts its requests; the dispatcher's endRequest ends each access. */
	@Test
	public void monitorCountsRequests() throws Exception {
		WebAppServer.start();
		AbstractController c = (AbstractController) ComponentFactory.getComponentFactory("dispatcher").getComponent("hello");
		c.startMonitor();
		AccessInfo info = c.getAccessInfo();
		try {
			WebAppServer.post("hello.do", "name", "a");
			WebAppServer.post("hello.do", "name", "b");
			// endRequest runs after the page has been sent: wait for it
			for (int i = 0; i < 250 && info.getConcurrentCount() > 0; i++)
				Thread.sleep(20);
			assertEquals(2, info.getAccessValueOf(AccessInfo.ACCESS_COUNT));
			assertEquals(0, info.getConcurrentCount());
		} finally {
			c.stopMonitor();
		}
	}

	/** A posted file reaches the context field "file" with its name, size and content. */
	@Test
	public void uploadReachesTheContext() throws Exception {
		String page = text(WebAppServer.upload("upload.do", "file", "notes.txt", "hello world".getBytes("UTF-8")));
		assertTrue(page, page.contains("<span id=\"file\">notes.txt</span>, <span id=\"size\">11</span> bytes"));
		assertTrue(page, page.contains("<pre>hello world</pre>"));
	}

	/** A file part with an empty file name (no file chosen) is no file: the required field is missing. */
	@Test
	public void uploadWithoutFileIsMissing() throws Exception {
		String page = text(WebAppServer.upload("upload.do", "file", "", new byte[0]));
		assertTrue(page, page.contains("Errors: file: Required field"));
	}

	/** With no encoding named, multipart fields and file names are read as UTF-8. */
	@Test
	public void multipartReadsUtf8() throws Exception {
		String page = text(WebAppServer.upload("login.do", "file", "f.txt", new byte[0], "userName", "\u738b\u4e94"));
		assertTrue(page, page.contains("<span id=\"user\">\u738b\u4e94</span>"));
		page = text(WebAppServer.upload("upload.do", "file", "\u4e2d\u6587.txt", new byte[1]));
		assertTrue(page, page.contains("<span id=\"file\">\u4e2d\u6587.txt</span>"));
	}
}
