/*
 * Renders task menus as a WML 1.1 deck with one card, for devices that get links rather than the
 * script-driven div updates. getTaskMenu writes the XML header and walks the given children. A
 * group whose parent allows group display is expanded inline through getSubTaskMenu, which renders
 * one more level with no header. Any other group becomes a cmd=task link carrying the extended
 * pNodeID path. Task links point to the action under the context path and carry the task id.
 * getTaskMenu and getSubTaskMenu pass every href through encodeURL, which applies session encoding
 * and then XML-escapes ampersands.
 */
package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.gene.web.servlet.mvc.AbstractController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Task menu maker that renders the task menu as a WML card.
 * <p>Task groups and tasks are rendered as links; the task id is appended to
 * each task URL as the <i>_TSKID</i> parameter.
 */
public class GENEWMLTaskMenuMaker implements TaskMenuMaker {
	
	/**
	 * Name of the query parameter that carries the task id on every task link. '?' or '&' is
	 * chosen by whether the action URL already has a query string.
	 */
	private String taskIdParam = "_TSKID";
	
	/**
	 * Default constructor.
	 */
	public GENEWMLTaskMenuMaker(){}
		

	/**
	 * 得到Leaf根据某个节点的任务(TaskInfo或TaskGroup)的子节点(Children)构建菜单.
	 * <p> 1. 如果是TaskGroup，遍历整个节点, 即, Group和Task都要处理;
	 * <p> 2. 如果是TaskInfo, 直接使用getAction().
	 * 
	 * @param tasks TaskInfo或TaskGroup的列表
	 */
	public String getTaskMenu(HttpServletRequest request, HttpServletResponse response, 
			AbstractController controller, List tasks)
	{
		String reqURL = request.getRequestURI();
		String ctxName = request.getContextPath();
		
		//取得当前节点的ID路径
		String pNodeID = request.getParameter("pNodeID");
		
		StringBuffer buffer = new StringBuffer();
		// The head meta sets Cache-Control max-age=0. A null task list returns null before this
		// header is used.
		String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!DOCTYPE wml PUBLIC " +
				"\"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">" +
				"<wml><head><meta http-equiv=\"Cache-Control\" content=\"max-age=0\"/></head>" +
				"<card><p>\n";
		buffer.append(head);
		
		
		List childs = tasks;
		if (childs == null) {
			return null;
		}
		
		
		for (int i = 0; i < childs.size(); i++) {
			//[INFO]子应为TaskInfo或TaskGroup
			Object obj = childs.get(i);
			
			if (obj instanceof TaskGroup) {
				//把该节点下的所有任务均列出来
				TaskGroup taskGroup = (TaskGroup)obj;
				
				//如果pGroup是大类或不允许显示目录, 则tasks中就不会有TaskGroup
				TaskGroup pGroup = taskGroup.getParent();
				String label = taskGroup.getName();
				label = controller.getResourceValue(request, label);
				
				// If the parent allows group display, the group is shown inline as a bold heading
				// followed by its children instead of a link. With pNodeID "a" and inline group "g", its
				// child group "s" links with pNodeID "a%3Ag:s".
				if (pGroup.isGroupShow()) {
					buffer.append("<b>");
					buffer.append(label);
					buffer.append("</b><br/>");
					String pnd = null;
					if (pNodeID == null) {
						pnd = taskGroup.getId();
					} else {
						pnd = pNodeID + ":" + taskGroup.getId();
					}
					buffer.append(getSubTaskMenu(request, response, 
							controller, taskGroup.getChilds(), pnd));
					buffer.append("<br/>");
				} else {
					buffer.append("<a href=\"");
					/**
					* 构造URL, 包括pNodeID参数,
					*  pNodeID参数各节点用 ":" 分隔开
					*/
					String url = reqURL + "?cmd=task&pNodeID=";
					// The received path is URL-encoded before the separator ':' is added, so its
					// own colons become %3A. For example, pNodeID "a" and group "g" give
					// pNodeID=a:g, while "a:b" gives a%3Ab:g.
					if (pNodeID != null) {
						url = url + encodeParam(pNodeID) + ":";
					}
					url = url + taskGroup.getId();
					buffer.append(encodeURL(request, response, url));
					buffer.append("\">");
					buffer.append(label);
					buffer.append("</a><br/>\n");
				}
			} else if (obj instanceof TaskInfo) {
				//[INFO]如果是TaskInfo, 直接把相应的子任务加上去
				TaskInfo taskInfo = (TaskInfo)obj;
				String label = taskInfo.getName();
				label = controller.getResourceValue(request, label);			
				String url = taskInfo.getAction();
				
				//如果URL是以"/WebContent"开头，需要调整
				if (url.startsWith("/WebContent")) {
					// Substring 12 drops the 11 characters of "/WebContent" plus the following
					// slash. For example, "/WebContent/x.jsp" becomes "x.jsp", and then
					// "/app/x.jsp" under context "/app".
					url = url.substring(12);
				}
				url = ctxName + "/" + url;
				// For example, action "task.do" with id "t1" becomes "/app/task.do?_TSKID=t1", and
				// "task.do?a=1" becomes "/app/task.do?a=1&_TSKID=t1". The '&' is later written as
				// &amp;.
				if (url.indexOf('?') == -1) {
					url = url + "?" + this.taskIdParam + "=" + taskInfo.getId();
				} else {
					url = url + "&" + this.taskIdParam + "=" + taskInfo.getId();
				}
				
				url = encodeURL(request, response, url);

				buffer.append("<a href=\"");
				buffer.append(url);
				buffer.append("\">");
				buffer.append(label);
				buffer.append("</a><br/>");
			}
		}
		
		//返回上一层的链接
		if (pNodeID != null) {
			buffer.append("<a href=\"");
			String url = reqURL + "?cmd=task";
			// The Prev link drops the last ':' segment of the path. "a:g" links back with
			// pNodeID=a, while a one-segment path such as "a" links to cmd=task with no pNodeID,
			// which is the top-level list.
			int idx = pNodeID.lastIndexOf(':');
			if (idx != -1) {
				url = url + "&pNodeID=";
				url = url + encodeParam(pNodeID.substring(0, idx));
			}
			buffer.append(encodeURL(request, response, url));
			// The label is looked up as the resource key "Prev", so its text depends on the
			// controller's resources.
			String prevLabel = controller.getResourceValue(request, "Prev");
			buffer.append("\">");
			buffer.append(prevLabel);
			buffer.append("</a>");
		}
		buffer.append("</p></card></wml>\n");
		
		return buffer.toString();
	}

	/**
	 * Builds only a fragment, with no WML header or closing tags, for embedding in getTaskMenu.
	 * Groups found here become links and are not expanded further. pNodeID must already include
	 * the inline group's id. A null list returns null.
	 */
	public String getSubTaskMenu(HttpServletRequest request, 
			HttpServletResponse response, AbstractController controller, 
			List tasks, String pNodeID)
	{
		String reqURL = request.getRequestURI();
		String ctxName = request.getContextPath();
		
		StringBuffer buffer = new StringBuffer();
		
		List childs = tasks;
		if (childs == null) {
			return null;
		}
		
		for (int i = 0; i < childs.size(); i++) {
			//[INFO]子应为TaskInfo或TaskGroup
			Object obj = childs.get(i);
			
			if (obj instanceof TaskGroup) {
				//把该节点下的所有任务均列出来
				TaskGroup taskGroup = (TaskGroup)obj;
				String label = taskGroup.getName();
				label = controller.getResourceValue(request, label);
				
				buffer.append("<a href=\"");
				String url = reqURL + "?cmd=task&pNodeID=";
				if (pNodeID != null) {
					url = url + encodeParam(pNodeID) + ":";
				}
				url = url + taskGroup.getId();
				buffer.append(encodeURL(request, response, url));
				buffer.append("\">");
				buffer.append(label);
				buffer.append("</a><br/>\n");
			} else if (obj instanceof TaskInfo) {
				//[INFO]如果是TaskInfo, 直接把相应的子任务加上去
				TaskInfo taskInfo = (TaskInfo)obj;
				String label = taskInfo.getName();
				label = controller.getResourceValue(request, label);			
				String url = taskInfo.getAction();
				
				//如果URL是以"/WebContent"开头，需要调整
				if (url.startsWith("/WebContent")) {
					url = url.substring(12);
				}
				
				url = ctxName + "/" + url;
				if (url.indexOf('?') == -1) {
					url = url + "?" + this.taskIdParam + "=" + taskInfo.getId();
				} else {
					url = url + "&" + this.taskIdParam + "=" + taskInfo.getId();
				}
				
				url = encodeURL(request, response, url);

				buffer.append("<a href=\"");
				buffer.append(url);
				buffer.append("\">");
				buffer.append(label);
				buffer.append("</a><br/>");
			}
		}
		return buffer.toString();
	}
	
	/**
	 * WML菜单不提供相关任务列表, 总是返回null.
	 */
	public String getRelativeTaskMenu(HttpServletRequest request, 
			HttpServletResponse response,
			AbstractController controller, List tasks) 
	{
		return null;
	}
	
	/**
	 * WML菜单不提供帮助菜单, 总是返回null.
	 */
	public String getHelpMenu(HttpServletRequest request, 
			HttpServletResponse response, 
			AbstractController controller, TaskInfo task) 
	{
		return null;
	}
		
	/**
	 * URL-encodes a request parameter value.
	 */
	private static String encodeParam(String value) {
		try {
			// UTF-8 is a charset every Java platform must support, so the empty-string fallback is
			// not reached in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	*	encode URL with sessionId
	**/
	private String encodeURL(HttpServletRequest request, HttpServletResponse response, String url) {

		SessionManager sessionManager = (SessionManager)request.getAttribute(
				GENEConstance.ATTR_SESSION_MGR);
		if (sessionManager != null) {
			String retURL = sessionManager.encodeURL(request, response, url, "GET");
			//替换&为&amp;
			retURL = this.replaceAll(retURL, "&", "&amp;");
			return retURL;
		} else {
			String retURL = response.encodeURL(url);
			retURL = this.replaceAll(retURL, "&", "&amp;");
			return retURL;
		}
	}
	
	/**
	 * 把字符串src中所有的regx(按普通文本而不是正则表达式)替换为replacement.
	 */
	protected String replaceAll(String src, String regx, String replacement) 
	{
		// Literal replacement. For example, "a&b&c" becomes "a&amp;b&amp;c". If src ends with
		// regx, the final check adds no tail.
		int len = regx.length();
		String dst = "";
		int idx = 0;
		while (true) {
			// Each search resumes after the previous match, so the inserted replacement is never
			// rescanned. Replacing "&" with "&amp;" therefore cannot match its own output.
			int idx1 = src.indexOf(regx, idx);
			if (idx1 == -1) {
				break;
			}
			dst = dst + src.substring(idx, idx1) + replacement;
			idx = idx1 + len;
			if (idx < src.length()) {
				continue;
			} else {
				break;
			}
		}
		if (idx < src.length()) {
			dst = dst + src.substring(idx);
		}
		return dst;
	}
}
