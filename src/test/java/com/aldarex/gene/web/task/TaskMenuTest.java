/*
 * Checks the example application's task navigation over HTTP against the tk* actions. It covers
 * the AJAX menu (tkMenu), the static menu (tkStatic), the WML menu and task tags, the task tree
 * JSP and the task tree XML (tkXml). Some tests take a controller from the dispatcher factory and
 * change its provider, task groups or session manager in place; a finally block restores each
 * change, because the running server serves requests with those same objects. login drops the
 * cookies and calls login.do, so later requests carry a session whose userName is alice.
 */
package com.aldarex.gene.web.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.web.WebAppServer;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.gene.web.taskInfo.GENETaskInfoProvider;
import com.aldarex.gene.web.taskInfo.TaskGroup;
import com.aldarex.gene.web.taskInfo.TaskInfo;
import com.aldarex.gene.web.taskInfo.TaskInfoController;
import com.aldarex.gene.web.taskInfo.TaskInfoProvider;
import com.aldarex.gene.web.taskInfo.TaskInfoXMLController;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The task menus, the task tree XML and the WML task tags of the example application (tasks.xml
 * and the tk* actions), through HTTP.
 */
public class TaskMenuTest {

	/**
	 * Fails with the path as the message unless the status is 200, then returns the body decoded
	 * as UTF-8.
	 */
	private static String get(String path) throws Exception {
		WebAppServer.Response r = WebAppServer.get(path);
		assertEquals(path, 200, r.status);
		return r.text();
	}

	/**
	 * Asserts that part occurs in text, and puts both into the failure message when it does not.
	 */
	private static void contains(String text, String part) {
		assertTrue("missing " + part + " in " + text, text.indexOf(part) != -1);
	}

	/**
	 * Returns the component registered under id in the dispatcher factory; the tests change these
	 * objects and expect the next response to reflect it.
	 */
	private static Object action(String id) throws Exception {
		return ComponentFactory.getComponentFactory("dispatcher").getComponent(id);
	}

	/** A new HTTP session with a GENE session context whose userName is alice (login.do). */
	private static void login() throws Exception {
		// Clearing the cookies first makes login.do open a new HTTP session instead of reusing an
		// earlier one.
		WebAppServer.clearCookies();
		get("login.do?userName=alice");
	}

	@Test
	public void taskMenuLoadsNextLevelsDefaultTaskAndUpdateDivs() throws Exception {
		// tkM1 is the top level. The Accounts link chains loads of tkM2, tkM3, the default task
		// tkQuery and that task's related, help and advert divs, then marks the link active.
		String menu = get("tkMenu.do?cmd=task&divId=tkM1");
		contains(menu, "updateDivContent('/tkMenu.do?cmd=task&pNodeID=tkAcct&divId=tkM2', 'tkM2', 'text' , "
				+ "'/tkMenu.do?cmd=task&pNodeID=tkAcct.tkRep&divId=tkM3', 'tkM3', 'text' , '/tasks/tkQuery.do', 'tkContent', 'text', "
				+ "'/tkMenu.do?cmd=relativeTask&taskInfoId=tkQuery', 'tkRel', 'text', '/tkMenu.do?cmd=helpItem&taskInfoId=tkQuery', "
				+ "'tkHelp', 'text', '/tasks/advert.jsp?taskId=tkQuery', 'tkAd', 'text');changeMe('tkM1', this, 'act', 'nor')\">Accounts</a>");
		// A top-level task such as tkHome only loads the content div.
		contains(menu, "updateDivContent('/tasks/tkHome.do', 'tkContent', 'text'");
		// the preloaded third level
		contains(get("tkMenu.do?cmd=task&pNodeID=tkAcct.tkRep&divId=tkM3"), "'/tasks/tkDaily.do', 'tkContent'");
	}

	@Test
	public void relatedTasksAndHelpItemsOfATask() throws Exception {
		contains(get("tkMenu.do?cmd=relativeTask&taskInfoId=tkQuery"), "updateDivContent('/tasks/tkDaily.do', 'tkContent', 'text' , "
				+ "'/tkMenu.do?cmd=task&pNodeID=tkAcct:tkRep&divId=tkM3&activeId=tkDaily', 'tkM3', 'text' , "
				+ "'/tkMenu.do?cmd=task&pNodeID=tkAcct&divId=tkM2&activeId=tkRep', 'tkM2', 'text' , ");
		// An unknown task id is echoed back HTML-escaped: %3Cb%3E decodes to <b> and is shown as
		// &lt;b&gt;.
		assertEquals("task info not found: &lt;b&gt;", get("tkMenu.do?cmd=helpItem&taskInfoId=%3Cb%3E"));
	}

	/** Both menu makers list the task's help items, linked as in the task tree XML; tkHome has none. */
	@Test
	public void helpMenusListTheHelpItemsOfTheTask() throws Exception {
		// Both menu makers must write the same help markup, so one loop checks each of them.
		String[] actions = { "tkMenu.do", "tkStatic.do" };
		for (int i = 0; i < actions.length; i++) {
			String help = get(actions[i] + "?cmd=helpItem&taskInfoId=tkQuery");
			contains(help, "<ul><li><a  onclick='javascript:window.open (\"/query.html\", \"exit_snapshot\", ");
			contains(help, "'>Query help</a></li><li><a  onclick='javascript:window.open (\"/docs/manual.html\", ");
			contains(help, "'>Manual</a></li></ul><div class=\"text_right\">");
			contains(get(actions[i] + "?cmd=helpItem&taskInfoId=tkHome"), "<ul></ul><div class=\"text_right\">");
		}
	}

	@Test
	public void staticMenuWritesTwoLevels() throws Exception {
		String menu = get("tkStatic.do?cmd=task&pNodeID=tkAcct");
		// a group without a default task: no updateDivContent call to close
		contains(menu, "<DIV id=\"tkS1\"><a href=#tkRep id=\"m_tkRep\"  class=\"act\"  onclick=\"javascript:showSubMenu('tkRep'); "
				+ "changeMe('tkS1', this, 'act', 'nor'); return false;\">Reports</a>");
		contains(menu, "<DIV id=\"tkS2\"><DIV id=\"tkRep\">\n\n<ul>\n\n<li><a href=#tkDaily id=\"m_tkDaily\"");
		contains(get("tkStatic.do?cmd=relativeTask&taskInfoId=tkQuery"),
				"showSubMenu('tkRep'); changeActiveItem('tkRep', 'm_tkDaily', 'act', 'nor');");
		// a default task that is not found: no call either
		TaskGroup rep = (TaskGroup) ((TaskInfoController) action("tkStatic")).getTaskInfoProvider().getTaskInfos(null, null, "tkAcct").get(0);
		// Points the Reports group at a missing default task. The finally block sets it back to
		// null, since the running server uses this same group.
		rep.setDftTaskId("tkGone");
		try {
			contains(get("tkStatic.do?cmd=task&pNodeID=tkAcct"), "showSubMenu('tkRep'); changeMe('tkS1', this, 'act', 'nor'); return false;\">Reports</a>");
		} finally {
			rep.setDftTaskId(null);
		}
	}

	/** No menu for a div that is not registered; a group without children loads no lower level. */
	@Test
	public void taskMenuOfUnknownDivAndOfEmptyGroup() throws Exception {
		// With no divId, or an unregistered one, the body is empty.
		assertEquals("", get("tkMenu.do?cmd=task"));
		assertEquals("", get("tkMenu.do?cmd=task&divId=tkNone"));
		// The provider's top-level list is changed in place. The added group therefore appears in
		// the next response and has to be removed afterwards.
		List top = ((TaskInfoController) action("tkMenu")).getTaskInfoProvider().getTaskInfos(null, null, null);
		TaskGroup empty = new TaskGroup();
		empty.setId("tkNew");
		empty.setName("New");
		top.add(empty);
		try {
			// The childless group's link loads only tkM2, with no deeper level and no default
			// task.
			contains(get("tkMenu.do?cmd=task&divId=tkM1"), "pNodeID=tkNew&divId=tkM2', 'tkM2', 'text' );changeMe('tkM1', this, 'act', 'nor')\">New</a>");
		} finally {
			top.remove(empty);
		}
	}

	@Test
	public void wmlMenuWithGroupShownInline() throws Exception {
		WebAppServer.Response r = WebAppServer.get("tkWml.do?cmd=task");
		// The WML action answers with the WML content type in UTF-8.
		assertEquals("text/vnd.wap.wml; charset=UTF-8", r.contentType);
		contains(r.text(), "<a href=\"/tkWml.do?cmd=task&amp;pNodeID=tkAcct\">Accounts</a><br/>\n<a href=\"/tasks/tkHome.do?_TSKID=tkHome\">");
		contains(get("tkWml.do?cmd=task&pNodeID=tkAcct"), "<b>Reports</b><br/><a href=\"/tasks/tkDaily.do?_TSKID=tkDaily\">Daily report</a>"
				+ "<br/><br/><a href=\"/tasks/tkQuery.do?_TSKID=tkQuery\">Query</a><br/><a href=\"/tkWml.do?cmd=task\">");
		contains(get("tkWml.do?cmd=task&pNodeID=tkAdm"), "<b>Users</b><br/><a href=\"/tkWml.do?cmd=task&amp;pNodeID=tkAdm%3AtkUsr:tkOld\">");
	}

	@Test
	public void taskViewJspShowsTheTree() throws Exception {
		// With no pNodeID the tree shows the top level, and each group links back to tkTree.do
		// with its own node id.
		contains(get("tkTree.do"), "<ul><li><a href=\"/tkTree.do?cmd=task&pNodeID=tkAcct\">Accounts</a></li>");
		contains(get("tkTree.do?pNodeID=tkAcct"), "<ul><li>Reports<ul><li><a href=\"/tasks/tkDaily.do?_TSKID=tkDaily\">Daily report</a>"
				+ "</li></ul></li><li><a href=\"/tasks/tkQuery.do?_TSKID=tkQuery\">Query</a></li></ul><a href=\"/tkTree.do?cmd=task\">");
		contains(get("tkTree.do?pNodeID=tkAdm"), "<li>Users<ul><li><a href=\"/tkTree.do?cmd=task&pNodeID=tkAdm:tkUsr:tkOld\">Old users</a>");
	}

	@Test
	public void userIdComesFromTheSessionContext() throws Exception {
		get("tkMenu.do?cmd=task&divId=tkM1");
		// The same controller instance serves requests, so swapping its provider changes what the
		// next request uses.
		TaskInfoController menu = (TaskInfoController) ComponentFactory.getComponentFactory("dispatcher").getComponent("tkMenu");
		final TaskInfoProvider provider = menu.getTaskInfoProvider();
		// Starts as "none", so a later null proves the provider was called without a session user.
		final String[] user = { "none" };
		menu.setTaskInfoProvider(new GENETaskInfoProvider() {
			public List getTaskInfos(Context sessionContext, String userId, String pNodeIdPath) {
				user[0] = userId;
				return provider.getTaskInfos(sessionContext, userId, pNodeIdPath);
			}
		});
		try {
			WebAppServer.clearCookies();
			get("tkMenu.do?cmd=task&divId=tkM1");
			// Without a session, the controller passes a null user id.
			assertEquals(null, user[0]);
			login();
			contains(get("tkMenu.do?cmd=task&divId=tkM1"), "Accounts");
			// After login, the user id comes from the session context's userName.
			assertEquals("alice", user[0]);
		} finally {
			menu.setTaskInfoProvider(provider);
		}
	}

	@Test
	public void taskTreeXmlWithHelpItemsAndAdverts() throws Exception {
		WebAppServer.clearCookies();
		WebAppServer.Response r = WebAppServer.get("tkXml.do");
		// Spaces are removed and the value lowercased, so forms such as "text/xml; charset=UTF-8"
		// match.
		assertEquals("text/xml;charset=utf-8", r.contentType.replace(" ", "").toLowerCase());
		// In the example tasks, TaskInfo element 1 is tkQuery.
		Element query = task(r.body, 1);
		assertEquals("/tasks/tkQuery.do", query.getAttribute("action"));
		assertEquals("main", query.getAttribute("target"));
		assertEquals("tkDaily", ((Element) query.getElementsByTagName("relatedTask").item(0)).getAttribute("taskId"));
		assertEquals("/help/query.html", ((Element) query.getElementsByTagName("helpItem").item(0)).getAttribute("href"));
		assertEquals("/docs/manual.html", ((Element) query.getElementsByTagName("helpItem").item(1)).getAttribute("href"));
		assertEquals("/tasks/advert.jsp?taskId=tkQuery", advert(query));
		login();
		// With a session, the advert link gains the userName parameter.
		assertEquals("/tasks/advert.jsp?taskId=tkQuery&userName=alice", advert(task(WebAppServer.get("tkXml.do").body, 1)));
	}

	/** Without a session manager; with absolute https actions, kept as they are, and labels with '&', '<' and '"'. */
	@Test
	public void taskTreeXmlWithoutSessionManagerAndWithSecureActionsAndMarkupInLabels() throws Exception {
		get("tkXml.do");
		TaskInfoXMLController xml = (TaskInfoXMLController) action("tkXml");
		SessionManager sessionManager = xml.getSessionManager();
		// With the session manager removed, the XML is still built and keeps tkQuery's action.
		xml.setSessionManager(null);
		try {
			assertEquals("/tasks/tkQuery.do", task(get("tkXml.do").getBytes("UTF-8"), 1).getAttribute("action"));
		} finally {
			xml.setSessionManager(sessionManager);
		}
		TaskInfo home = xml.getTaskInfoProvider().getTaskInfo(null, null, "tkHome");
		// Entry 2 of the top-level list is the Admin group. It is restored below to no action and
		// the name Admin.
		TaskGroup adm = (TaskGroup) xml.getTaskInfoProvider().getTaskInfos(null, null, null).get(2);
		home.setAction("https://shop.example/home.do");
		home.setName("Q&A <\"new\">");
		adm.setAction("https://shop.example/admin.do");
		adm.setName("R&D");
		try {
			// TaskInfo element 2 is tkHome, whose action and name were just changed.
			Element task = task(WebAppServer.get("tkXml.do").body, 2);
			assertEquals("https://shop.example/home.do", task.getAttribute("action"));
			// getAttribute returns the unescaped value, so this passes only if the markup
			// characters were escaped into well-formed XML.
			assertEquals("Q&A <\"new\">", task.getAttribute("label"));
			// TaskGroup element 2 is the Admin group, counted in document order.
			Element group = (Element) task.getOwnerDocument().getElementsByTagName("TaskGroup").item(2);
			assertEquals("https://shop.example/admin.do", group.getAttribute("action"));
			assertEquals("R&D", group.getAttribute("label"));
		} finally {
			home.setAction("tasks/tkHome.do");
			home.setName("Home");
			adm.setAction(null);
			adm.setName("Admin");
		}
	}

	/**
	 * Parses the XML body and returns the i-th TaskInfo element in document order, or null if
	 * there are fewer.
	 */
	private static Element task(byte[] xml, int i) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		return (Element) doc.getElementsByTagName("TaskInfo").item(i);
	}

	/**
	 * Returns the href of the task's first advertItem.
	 */
	private static String advert(Element task) {
		return ((Element) task.getElementsByTagName("advertItem").item(0)).getAttribute("href");
	}

	@Test
	public void wmlTagsLinkBackAndToRelatedTasks() throws Exception {
		WebAppServer.clearCookies();
		// Before login, the WML task tag writes no links at all.
		assertFalse(get("tasks/tkQuery.do").contains("<a "));
		login();
		get("tkWml.do?cmd=task");
		// no _TSKID: the task id is the page's name
		contains(get("tasks/tkQuery.do"), "<a href=\"/tasks/tkDaily.do?_TSKID=tkDaily\">Daily report</a><br/>\n"
				+ "<br/><a href=\"/tkWml.do?cmd=task&amp;pNodeID=tkAcct\">");
		// the back label is the "Prev" resource in the request's language
		WebAppServer.Response r = WebAppServer.send("tasks/tkDaily.do?_TSKID=tkDaily", new String[] { "Accept-Language", "zh-CN" }, null, null);
		// The zh-CN request gets the Prev resource as its back label, linked to the task's parent
		// path tkAcct:tkRep.
		contains(r.text(), "<a href=\"/tasks/tkQuery.do?_TSKID=tkQuery\">Query</a><br/>\n"
				+ "<br/><a href=\"/tkWml.do?cmd=task&amp;pNodeID=tkAcct:tkRep\">\u8fd4\u56de</a><br/>");
	}
}
