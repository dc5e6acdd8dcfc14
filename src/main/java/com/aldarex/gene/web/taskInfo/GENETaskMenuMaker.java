package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.gene.web.servlet.mvc.AbstractController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This default task menu maker uses a divArea(with 3 levels sub-tasks) and a divContent.
 * <p>1. Top level sub-tasks will be put in the dynamic divArea by <b>divId</b>, i.e.
 * sub-tasks of the top level task (defined as class name in web.xml) will be put in
 * the first level dynamic divArea.
 * <p>2. A task is composed of a dynamic divArea and a divContent.
 * <p>3. All the dynamic divAreas will be included in a divArea, the relationships between
 * sub-tasks in divArea are separated by String <i>delim</i>, i.e. a sub-task menu is
 * constructed just like a String, like "label1 delim label2 delim label3 ...".
 * <p>For example, say taskInfo-config.xml is like this:
<div class="code">
<pre>
	&lt;area dividId="divSubTask" delim="|"&gt;
		&lt;div divId="divSub1" delim="| |"&gt;&lt;/div&gt;
		&lt;div divId="divSub2" delim="|"&gt;&lt;/div&gt;
	&lt;/area&gt;
	&lt;divContent divId="divContent1"&gt;
	&lt;divContent divId="divContent2"&gt;
</pre>
</div>
<p>Then we will have a subtask menu separated with "|" for a task(Since we have 2 levels
of sub-tasks, if your action-mapping do not have a 3 level, it will be regarded as a 2-level task):
<div class="code">
<pre>
 sub1_label | sub2_label
 sub1(on divContent1), sub1.sub1(on divSub1), sub1.sub1.sub1(on divSub2)
 sub2(on divContent1), sub2.sub1(on divSub1), sub2.sub1.sub1(on divSub2)
</pre>
<p>the above code also means divSub1 will split the sub-tasks of sub1 with delimStr &quot;| |&quot;, like
<pre>
 sub1.sub1_label | sub1.sub2_label
</pre>
</div>
 * <p><b>Note:</b><br>
 * 1. If a (sub)task do not has sub-task or direct sub-task, the divContent remain unchanged.
 * 
 */
public class GENETaskMenuMaker implements TaskMenuMaker {
	private boolean useGENELayout = true;
	
	/**
	 * The div chain built by addDivInfo. divInfos maps divId to DivInfo, and lastDiv is the most
	 * recently added div, which the menu methods treat as the content div for task views.
	 */
	private HashMap divInfos;
	private DivInfo lastDiv;
	
	/**
	 * Extra divs refreshed with every task click. Their order of addition sets the order of the
	 * extra updateDivContent arguments built by getUpdateInfos.
	 */
	public List updateDivInfos = new ArrayList();
		
	public GENETaskMenuMaker(){
		
	}
		

	/**
	 * <b>Note:</b> 本方法需要修改, 原假设children中最多只有两种对象(TaskGroup和TaskInfo)
	 * 
	 * 
	 * 得到Leaf根据某个节点的任务(TaskInfo或TaskGroup)的子节点(Children)构建菜单.
	 * <p> 1. 如果是TaskGroup，遍历整个节点, 即, Group和Task都要处理;
	 * <p> 2. 如果是TaskInfo, 直接使用getAction().
	 * 
	 * @param tasks TaskInfo或TaskGroup的列表
	 */
	public String getTaskMenu(HttpServletRequest request, HttpServletResponse response, 
			AbstractController controller, List tasks)
	{
		// Each entry becomes an anchor whose onclick calls updateDivContent with (url, divId,
		// 'text') triples. The divId parameter must name a div registered through addDivInfo that
		// has a following div, because targetDiv is the level filled by the click.
		String reqURL = request.getRequestURI();
		String ctxName = request.getContextPath();
		//取得要更新的divId, 一般是divArea
		String pNodeID = request.getParameter("pNodeID");
		String divId = request.getParameter("divId");
		//当前div
		DivInfo curDiv = (DivInfo)divInfos.get(divId);
		// A missing or unknown divId yields null, as a null task list does.
		if (curDiv == null) {
			return null;
		}
		//取出divContentX, 即任务的View
		String contentDivId = lastDiv.divId;
		//要更新的divArea, 即下一层次的divArea
		DivInfo targetDiv = curDiv.nextDiv;
		
		//对当前所要更新的DIV标签进行样式改变
		String changeMeStr = "changeMe('" + curDiv.divId + "', this, " +
				"'" + curDiv.activeClass + "', '" + curDiv.normalClass + "')";
		
		String activeId = request.getParameter("activeId");
		
		StringBuffer buffer = new StringBuffer();
		
		List childs = tasks;
		// A null task list yields null rather than an empty menu, and the ul wrapper is not
		// opened.
		if (childs == null) {
			return null;
		}
		
		if (curDiv != null && curDiv.direction == 1) {
			//如果菜单方向为垂直，则需要把buffer封闭入ul和li中
			buffer.append("\n<ul>\n");
		}
		
		for (int i = 0; i < childs.size(); i++) {
			//[INFO]子应为TaskInfo或TaskGroup
			Object obj = childs.get(i);
			
			if (obj instanceof TaskGroup) {
				//把该节点下的所有任务均列出来
				TaskGroup taskGroup = (TaskGroup)obj;

				String label = taskGroup.getName();
				label = controller.getResourceValue(request, label);	
				
				if (curDiv != null && curDiv.direction == 1) {
					//如果菜单方向为垂直，则需要把buffer封闭入ul和li中
					buffer.append("\n<li>");
				}
				
				buffer.append("<a href=# id=\"");
				buffer.append(taskGroup.getId());
				buffer.append("\" ");
				//如果是第一个节点，则加载div的class为divActiveClass
				if (i == 0 && activeId == null) {
					buffer.append(" class=\"");
					buffer.append(curDiv.activeClass);
					buffer.append("\" ");
				}
				//如果有activeId, 则把该Id的属性置为activeClass
				if (taskGroup.getId().equalsIgnoreCase(activeId)) {
					buffer.append(" class=\"");
					buffer.append(curDiv.activeClass);
					buffer.append("\" ");
				} else if (curDiv.normalClass != null) {
					buffer.append(" class=\"");
					buffer.append(curDiv.normalClass);
					buffer.append("\" ");
				}
				buffer.append(" onclick=\"javascript:updateDivContent('");
				/**
				* 构造URL, 包括pNodeID和divId参数,
				*  pNodeID参数各节点用 ":" 分隔开;
				*  同一层次的高层任务节点用 "." 分隔开
				*/
				String url = reqURL + "?cmd=task";
				// Example: pNodeID "a:b" and group "c" give
				// "?cmd=task&pNodeID=a%3Ab:c&divId=<targetDiv>". The incoming path is URL-encoded,
				// so its ':' becomes %3A, and the new id is appended raw.
				buffer.append(encodeURL(request, response, url));
				buffer.append("&pNodeID=");
				if (pNodeID != null) {
					buffer.append(encodeParam(pNodeID));
					buffer.append(":");
				}
				buffer.append(taskGroup.getId());
				buffer.append("&divId=");
				buffer.append(targetDiv.divId);
				//更新该div的内容
				buffer.append("', '");
				buffer.append(targetDiv.divId);
				buffer.append("', 'text' ");
				
				//------[开始分析支DIV的内容更新.如果下层菜单的第一个节点是TaskGroup,
				//		则需要在该支div下加载TaskInfo, 否则, 将由下支div的标签事件处发]
				
				DivInfo div = targetDiv.nextDiv; //第一个支div
				TaskGroup curGroup = taskGroup;//支TaskGroup
				String nPNodeID = null;//支TaskGroup的全ID路径
				if (pNodeID != null) {
					// The lower levels join ids with '.', not ':'. For pNodeID "a", group "g" and
					// first child group "h", the next div is loaded with pNodeID "a.g.h".
					nPNodeID = pNodeID + "." + taskGroup.getId();
				} else {
					nPNodeID = taskGroup.getId();
				}
				// Preloads each lower menu div with the first child group's children, so one click
				// fills every level down to the last div. The walk stops at the first child that
				// is not a TaskGroup, or when a group has no children.
				while (div != null && div.nextDiv != null) {//最后一个支div是divText, 不用顾
					List child = curGroup.getChilds();
					if (child == null || child.isEmpty()) {
						break;
					}
					Object firstChild = child.get(0);
					if (!(firstChild instanceof TaskGroup)) {//第一个子节点可以是TaskGroup或TaskInfo
						break;
					}
					curGroup = (TaskGroup)firstChild;//将支task作为child中的第一个TaskGroup
					//从返回的DIV, 逆向加载响应的Div的内容
					String tUpID = div.divId;
					try {
						buffer.append(", '");
						url = reqURL + "?cmd=task";
						buffer.append(encodeURL(request, response, url));
						buffer.append("&pNodeID=");
						if (nPNodeID != null) {
							buffer.append(encodeParam(nPNodeID));
							buffer.append(".");
							nPNodeID = nPNodeID + "." + curGroup.getId();
						} else {
							nPNodeID = curGroup.getId();
						}
						buffer.append(curGroup.getId());
						buffer.append("&divId=");
						buffer.append(tUpID);
						buffer.append("', '");
						buffer.append(tUpID);
						buffer.append("', 'text' ");
						
						// Move one div down so the next nested group fills it.
						div = div.nextDiv;
					} catch (Exception e) {
						
					}
				}
				
				//------[找到默认任务进行显示]
				
				String dftTaskId = taskGroup.getDftTaskId();
				// The group's default task is loaded into the content div, and its update divs are
				// refreshed, within the same updateDivContent call.
				if (dftTaskId != null) {
					TaskInfo taskInfo = ((TaskInfoController)controller).getTaskInfo(
							request, dftTaskId);
					if (taskInfo != null) {
						buffer.append(", '");
						url = taskInfo.getAction();
						url = ctxName + "/" + url;
						url = encodeURL(request, response, url);
						buffer.append(url);
						buffer.append("', '");
						//加载默认任务的响应div
						buffer.append(contentDivId);
						buffer.append("', 'text'");
						
						//设置相应的updateDivInfos
						buffer.append(getUpdateInfos(request, response, taskInfo));
					}
				}
				// Closes the updateDivContent call. changeMe then restyles the clicked anchor
				// within the same onclick.
				buffer.append(");");
				//对当前div自身的样式进行改变
				buffer.append(changeMeStr);
				buffer.append("\">");
				buffer.append(label);
				buffer.append("</a>\n");
				// The delimiter follows every entry, including the last.
				if (curDiv.delimStr != null) {
					buffer.append(curDiv.delimStr);
				}
				if (curDiv != null && curDiv.direction == 1) {
					//如果菜单方向为垂直，则需要把buffer封闭入ul和li中
					buffer.append("\n</li>\n");
				}
			} else if (obj instanceof TaskInfo) {
				//[INFO]如果是TaskInfo, 直接把相应的子任务加上去
				TaskInfo taskInfo = (TaskInfo)obj;
				String label = taskInfo.getName();
				label = controller.getResourceValue(request, label);			
				String url = taskInfo.getAction();
				
				//如果URL是以"/WebContent"开头，需要调整
				if (url.startsWith("/WebContent")) {
					// substring(12) drops "/WebContent" (11 chars) plus the following slash. For
					// example, "/WebContent/a.jsp" becomes "a.jsp", and the next line restores one
					// slash after the context path.
					url = url.substring(12);
				}
				url = ctxName + "/" + url;
				url = encodeURL(request, response, url);
				
				if (curDiv != null && curDiv.direction == 1) {
					//如果菜单方向为垂直，则需要把buffer封闭入ul和li中
					buffer.append("\n<li>");
				}
				
				buffer.append("<a href=# id=\"");
				buffer.append(taskInfo.getId());
				buffer.append("\" ");
				//如果是第一个节点，则加载div的class为divActiveClass
				if (i == 0 && activeId == null) {
					buffer.append("class=\"");
					buffer.append(curDiv.activeClass);
					buffer.append("\" ");
				}
				//如果有activeId, 则把该Id的属性置为activeClass
				if (taskInfo.getId().equalsIgnoreCase(activeId)) {
					buffer.append(" class=\"");
					buffer.append(curDiv.activeClass);
					buffer.append("\" ");
				} else if (curDiv.normalClass != null) {
					buffer.append(" class=\"");
					buffer.append(curDiv.normalClass);
					buffer.append("\" ");
				}				
				buffer.append("onclick=\"javascript:updateDivContent('");
				buffer.append(url);
				buffer.append("', '");
				buffer.append(contentDivId);
				buffer.append("', 'text'");
				
				//添加其它相应的更新项如右侧工具帮助菜单
				buffer.append(getUpdateInfos(request, response, taskInfo));
				
				buffer.append("); ");
				//对当前div自身的样式进行改变
				buffer.append(changeMeStr);
				buffer.append("\">");
				buffer.append(label);
				buffer.append("</a>\n");
				if (curDiv.delimStr != null) {
					buffer.append(curDiv.delimStr);
				}
				if (curDiv != null && curDiv.direction == 1) {
					//如果菜单方向为垂直，则需要把buffer封闭入ul和li中
					buffer.append("\n</li>\n");
				}
			}
		}
		
		if (curDiv != null && curDiv.direction == 1) {
			//如果菜单方向为垂直，则需要把buffer封闭入ul和li中，如“<ul></li>
			buffer.append("\n</ul>\n");
		}
		
		// appendStr goes after the closing </ul>, so it sits outside the list.
		if (curDiv.appendStr != null) {
			buffer.append(curDiv.appendStr);
		}
		
		return buffer.toString();
	}

	/**
	 * 通过TaskInfo的相对任务信息生成相对任务列表
	 * 
	 */
	public String getRelativeTaskMenu(HttpServletRequest request, HttpServletResponse response,
			AbstractController controller, List tasks) 
	{
		//取出divContentX, 即任务的View
		DivInfo contentDiv = lastDiv;
		
		// Each relative task link loads its action into the content div. It then reloads every
		// menu div above it with an activeId, so the menus show the path to the task.
		StringBuffer buffer = new StringBuffer();
		
		String ctxName = request.getContextPath();
		String reqURL = request.getRequestURI();
		for (int i = 0; i < tasks.size(); i++) {
			TaskInfo aTaskInfo = (TaskInfo)tasks.get(i);
			String label = aTaskInfo.getName();
			label = controller.getResourceValue(request, label);
						
			String url = aTaskInfo.getAction();
			//如果URL是以"/WebContent"开头，需要调整
			if (url.startsWith("/WebContent")) {
				url = url.substring(12);
			}
			url = ctxName + "/" + url;
			url = encodeURL(request, response, url);
			
			buffer.append("<li>");
			buffer.append("<a href=# ");
			buffer.append("onclick=\"javascript:updateDivContent('");
			buffer.append(url);
			buffer.append("', '");
			//更新该任务相应的视图
			buffer.append(contentDiv.divId);
			buffer.append("', 'text' ");
			
			//寻找该任务的的上层menuDiv
			TaskGroup group = aTaskInfo.getParent();
			// Start at the div just above the content div. Each pass moves one div up as the group
			// moves one level up.
			DivInfo divInf = contentDiv.lastDiv;
			String actId = aTaskInfo.getId();
			
			//如果最上层的TaskInfo, 如 cntx://taskId, 上层的parent即为null
			while (group.getParent() != null) {
				buffer.append(", '");
				url = reqURL + "?cmd=task";
				buffer.append(encodeURL(request, response, url));
				String pNodeStr = getPgroupIdStr(group);
				if (pNodeStr != null) {
					buffer.append("&pNodeID=");
					buffer.append(pNodeStr);
					buffer.append("&divId=");
					buffer.append(divInf.divId);
				} else {
					buffer.append("&divId=");
					buffer.append(divInf.divId);				
				}
				//还要相应的设置各div的activeId
				buffer.append("&activeId=");
				buffer.append(actId);
				buffer.append("', '");
				buffer.append(divInf.divId);
				buffer.append("', 'text' ");
				
				// The next higher div marks the group just left as active. For task t in g2 in g1
				// under the root, the div above content gets activeId=t and the next div up gets
				// activeId=g2.
				actId = group.getId();
				
				group = group.getParent();
				divInf = divInf.lastDiv;
			}
			
			//相应的更新项，如右侧操作菜单
			buffer.append(getUpdateInfos(request, response, aTaskInfo));
			buffer.append(");");
			//对div自身的样式进行改变, 注意活动的菜单其实就是上一层的菜单
			String changeActStr = "changeActiveItem('" + divInf.divId + "', '" 
									+ actId + "', '"
									+ divInf.activeClass + "', '"
									+ divInf.normalClass + "');";
			buffer.append(changeActStr);
			
			buffer.append("\">");
			buffer.append(label);
			buffer.append("</a>\n");
			buffer.append("</li>");
		}
		buffer.append("</ul>");
		
		return buffer.toString();
	}
	
	
	/**
	 * 补加所要更新的信息, 如相关任务表和右键菜单更新.
	 * <p>相应的更新div表按方法addUpdateDivInfo以来进行添加.
	 */
	public String getUpdateInfos(HttpServletRequest request, HttpServletResponse response,
			TaskInfo taskInfo) {
		
		// Every triple starts with ", ", so the result can be appended straight into an open
		// updateDivContent argument list. An unknown contentType adds nothing, and an empty
		// updateDivInfos yields "".
		StringBuffer buffer = new StringBuffer();
		
		String reqURL = request.getRequestURI();
		String ctxName = request.getContextPath();
		
		for (int i = 0; i < updateDivInfos.size(); i++) {
			UpdateDivInfo uDiv = (UpdateDivInfo)updateDivInfos.get(i);
			
			if ("relativeTask".equals(uDiv.contentType)) {
				buffer.append(", '");
				String url = reqURL + "?cmd=relativeTask";
				buffer.append(encodeURL(request, response, url));
				buffer.append("&taskInfoId=");
				buffer.append(taskInfo.getId());
				buffer.append("', '");
				buffer.append(uDiv.divId);
				buffer.append("', 'text'");
			} else if ("taskHelpItem".equals(uDiv.contentType)) {
				buffer.append(", '");
				String url = reqURL + "?cmd=helpItem";
				buffer.append(encodeURL(request, response, url));
				buffer.append("&taskInfoId=");
				buffer.append(taskInfo.getId());
				buffer.append("', '");
				buffer.append(uDiv.divId);
				buffer.append("', 'text'");
			} else if ("url".equals(uDiv.contentType)) {
				buffer.append(", '");
				String url = uDiv.url;
				
				//把URL里面的$taskInfoId;属性填上
				int idx = url.indexOf("$taskInfoId;");
				if (idx != -1) {
					// 12 is the length of "$taskInfoId;", and only the first occurrence is
					// replaced. For example, "x.do?id=$taskInfoId;" with id T1 becomes
					// "x.do?id=T1".
					url = url.substring(0, idx) + taskInfo.getId() + url.substring(idx + 12);
				}
				
				//添加上下文根目录
				url = ctxName + "/" + url;
				url = encodeURL(request, response, url);
				buffer.append(url);
				buffer.append("', '");
				buffer.append(uDiv.divId);
				buffer.append("', 'text'");
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * 取任务的帮助菜单
	 */
	public String getHelpMenu(HttpServletRequest request, HttpServletResponse response, 
			AbstractController controller, TaskInfo task) 
	{
		String appendStr = "<div class=\"text_right\"><a " +
				"onclick='javascript:window.open (\"help.htm\", \"exit_snapshot\", " +
				"\"height=650, width=800, top=0, left=100, toolbar=no, menubar=no, " +
				"scrollbars=no,status=no,resizable=yes\")'" +
				">更多疑问 >></a></div>";
		
		StringBuffer buf = new StringBuffer();
		buf.append("<ul>");
		List items = task.getHelpItems();
		for (int i = 0; items != null && i < items.size(); i++) {
			HelpItem item = (HelpItem) items.get(i);
			// as TaskInfoXMLController: the item's own web context, else the request's
			String href = request.getContextPath() + "/" + item.getHref();
			if (item.getWebContext() != null)
				href = "/" + item.getWebContext() + "/" + item.getHref();
			buf.append("<li><a  onclick='javascript:window.open (\"" + href + "\", \"exit_snapshot\", " +
					"\"height=650, width=800, top=0, left=100, toolbar=no," +
					" menubar=no, scrollbars=no,status=no,resizable=yes\")'>");
			buf.append(controller.getResourceValue(request, item.getLabel()));
			buf.append("</a></li>");
		}
		buf.append("</ul>");
		buf.append(appendStr);
		
		return buf.toString();
	}
	
	/**
	 * 以":"分隔的TaskGroup(的ID路径，以便在菜单submit中带上相应的pNodeID参数).
	 * 
	 * @param group 要得到ID路径的TaskGroup
	 */
	private String getPgroupIdStr(TaskGroup group) {
		String idPath = null;
		
		TaskGroup agroup = group;
		// Walks up until a null group or a null id and prepends each id, so the root comes first:
		// root r, g1, g2 gives "r:g1:g2". Returns null if the given group's id is null. The result
		// is not URL-encoded.
		for (; agroup != null && agroup.getId() != null; agroup = agroup.getParent()) {
			if (idPath != null) {
				idPath = agroup.getId() + ":" + idPath;
			} else {
				idPath = agroup.getId();
			}
		}
		
		return idPath;
	}

	/**
	 * 加入一个DIV, 并把它链接在上一个加入的DIV之后.
	 * 
	 * @param divInfo 要加入的DivInfo
	 */
	public void addDivInfo(DivInfo divInfo) {
		if (divInfos == null) {
			divInfos = new HashMap();
		}
		
		// Call order defines the chain, and the last div added becomes the content div. Re-adding
		// an existing divId replaces the map entry and links the div again at the tail.
		divInfos.put(divInfo.divId, divInfo);
		
		if (lastDiv != null) {
			lastDiv.nextDiv = divInfo;
		}
		
		divInfo.lastDiv = lastDiv;
		
		lastDiv = divInfo;
	}
	
	/**
	 * @return Returns the useGENELayout.
	 */
	public boolean isUseGENELayout() {
		return useGENELayout;
	}

	/**
	 * @param useGENELayout The useGENELayout to set.
	 */
	public void setUseGENELayout(boolean useGENELayout) {
		this.useGENELayout = useGENELayout;
	}

	/**
	 * 加入要更新的DIV的信息
	 * <p><b>说明:</b> 因为可能有多个需要更新的DIV，所以都放在List updateDivInfos中
	 * 
	 * @param uDiv
	 */
	public void addUpdateDivInfo(UpdateDivInfo uDiv) {
		updateDivInfos.add(uDiv);
	}
	

	/**
	 * URL-encodes a request parameter value.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not expected to run.
			return "";
		}
	}

	/**
	*	encode URL with sessionId
	**/
	private String encodeURL(HttpServletRequest request, 
			HttpServletResponse response, String url) {

		// The SessionManager stored on the request takes precedence. Otherwise the container's
		// encodeURL may add the session id.
		SessionManager sessionManager = (SessionManager)request.getAttribute(
				GENEConstance.ATTR_SESSION_MGR);
		if (sessionManager != null) {
			return sessionManager.encodeURL(request, response, url, "GET");
		} else {
			return response.encodeURL(url);
		}
	}
}
