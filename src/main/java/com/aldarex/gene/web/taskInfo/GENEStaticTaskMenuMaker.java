/*
 * Builds HTML and JavaScript menu markup from a tree of TaskGroup and TaskInfo objects. The
 * DivInfo layers registered through addDivInfo define the menu by their order: layer i describes
 * the links at depth i, and the last one added becomes the content div that every task link loads
 * into. getTaskMenu gives each layer its own buffer, and generateSubmenu recurses down the groups,
 * writing each group's children into the buffer for the next layer. getRelativeTaskMenu builds
 * links that load a task and then reopen the submenus on its path. Each task link also passes
 * extra div updates, built by getUpdateInfos from updateDivInfos, to updateDivContent. Every
 * DivInfo must be added before any menu is built, because all of these methods read divInfos and
 * lastDiv.
 */
package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.gene.web.servlet.mvc.AbstractController;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The base static Menu Maker;
 * 
 * 
 */
public class GENEStaticTaskMenuMaker implements TaskMenuMaker
{
	//是否使用GENE自己style的标签
	private boolean useGENELayout = true;


	/**
	 *   Divs每一项对应：
	 *      divId, direction(1: vertical, 0: horizontal), activeClass, normalClass,
	 *      delimStr, appendStr;
	 */
	private List divInfos;

	// 最后的Div, 就是用来放Dynamic LoadThe ContentInto the page;
	private DivInfo lastDiv;

	//层数
	private int layerCount = 2;

	//指定的Div更新信息
	public List updateDivInfos = new ArrayList();


	/**
	 * Needs at least layerCount (2) DivInfo entries in divInfos. A group's children are written
	 * into the buffer of the next layer, so groups may appear only above the last layer.
	 */
	public String getTaskMenu(HttpServletRequest request,
							  HttpServletResponse response,
                              AbstractController controller,
							  List tasks)
	{
		// Each layer's buffer opens a DIV whose id is that layer's divId. The client scripts look
		// up these ids, and the run-time divs have to match them.
		StringBuffer [] strBufs = new StringBuffer[layerCount];

		for (int i=0;i<layerCount;i++) {
			DivInfo divInfo = (DivInfo) divInfos.get(i);
			strBufs[i] = new StringBuffer("<DIV id=\"");
			strBufs[i].append(divInfo.divId);
			strBufs[i].append("\">");
		}

		// The top-level call uses layer 0's divId as the parent id, and that id is passed to
		// changeMe for every first-layer link.
		DivInfo curDiv = (DivInfo) divInfos.get(0);
		String parentId = curDiv.divId;

		generateSubmenu(strBufs,
				tasks, 0, parentId,
				request, response, controller);

		// Each layer's DIV is closed and appended in layer order, so the layers come out as
		// sibling DIVs, one after another, rather than nested. Each group's DIV lives inside the
		// DIV of the next layer.
		StringBuffer buffer = new StringBuffer();
		for (int i=0;i<layerCount;i++) {
			buffer.append(strBufs[i]);
			buffer.append("</DIV>\n");
		}

		return buffer.toString();
	}

	/**
	 *
	 * @param bufs StringBuffer列表
	 * @param childs TaskGroup/TaskInfo对象列表
	 * @param deep 深度(0,1..),0即第一层,1即第二层
	 * @param divId 该层的DIV名相
	 * @param request Http请求
	 * @param response Http响应
	 * @param controller Http控制器
	 */
	private void generateSubmenu(StringBuffer [] bufs,
								 List childs, int deep,
								 String divId,
								 HttpServletRequest request,
                                 HttpServletResponse response,
                                 AbstractController controller)
	{
		// The context path is put in front of every action URL below, so the links stay correct
		// when the application is deployed under a path.
		String ctxName  = request.getContextPath();
		// Every task link loads into the content div, which is the last DivInfo added, whatever
		// the depth of the link.
		String contentDivId = lastDiv.divId;

		DivInfo curDiv		= (DivInfo) divInfos.get(deep);
		// For example, with divId "menuLevel1", activeClass "active" and normalClass "normal",
		// this becomes changeMe('menuLevel1', this, 'active', 'normal'). It runs last in each
		// onclick.
		String changeMeStr = "changeMe('" + divId +
							 "', this, " +
							 "'" + curDiv.activeClass + "', " +
							 "'" + curDiv.normalClass + "')";
		StringBuffer buffer = bufs[deep];

		// A direction of 1 wraps the items in ul/li. Any other value writes bare links separated
		// only by delimStr.
		if (curDiv != null && curDiv.direction == 1)
			buffer.append("\n<ul>\n");

		for (int i=0;i<childs.size();i++)
		{
			Object obj = childs.get(i);

			if (obj instanceof TaskGroup)
			{
				TaskGroup taskGroup = (TaskGroup) obj;
				String label = taskGroup.getName();
				label = controller.getResourceValue(request, label);

				// The href is only an anchor. The real behaviour is in onclick, which ends with
				// "return false" so the browser does not follow the href.
				String url   = "#" + taskGroup.getId();

				if (curDiv != null && curDiv.direction == 1)
					buffer.append("\n<li>");

				// The link id is "m_" plus the group id. changeActiveItem in getRelativeTaskMenu
				// refers to links by this same form.
				buffer.append("<a href=" + url + " id=\"m_");
				buffer.append(taskGroup.getId());
				buffer.append("\" ");


				// The first child at each level starts with activeClass, and the others start with
				// normalClass when one is set. This matches the rule that only the first group's
				// submenu DIV is visible at first.
				if (i == 0)
				{
					buffer.append(" class=\"");
					buffer.append(curDiv.activeClass);
					buffer.append("\" ");
				}
				else if (curDiv.normalClass != null)
				{
					buffer.append(" class=\"");
					buffer.append(curDiv.normalClass);
					buffer.append("\" ");
				}

				buffer.append(" onclick=\"javascript:showSubMenu('");
				buffer.append(taskGroup.getId());
				buffer.append("'); ");


				//同时显示第一个子组的子菜单
				List subGroups = taskGroup.getSubGroups();
				// Opening a group also opens the submenu of its first subgroup, so the next layer
				// never shows a group with its own submenu closed.
				if (subGroups != null && subGroups.size() > 0)
				{
					TaskGroup group = (TaskGroup) subGroups.get(0);
					buffer.append(" showSubMenu('");
					buffer.append(group.getId());
					buffer.append("'); ");
				}


				//得到缺省的TaskInfo
                String dftTaskId = taskGroup.getDftTaskId();
                // When the group names a default task, the click also loads that task's action
                // into the content div. The controller must then be a TaskInfoController, or the
                // cast fails. The "/WebContent" prefix is not removed here, unlike in the TaskInfo
                // branch.
                if (dftTaskId != null)
                {
					//get the dftTaskId's Url
                    TaskInfo taskInfo = ((TaskInfoController) controller).getTaskInfo(request, dftTaskId);
                    if (taskInfo != null)
                    {
                    	buffer.append(" updateDivContent('");
                        url = taskInfo.getAction();
                        url = ctxName + "/" + url;
                        url = encodeURL(request, response, url);
                    	buffer.append(url);

                    	buffer.append("', '");
                    	buffer.append(contentDivId);

                    	buffer.append("', 'text'");

                    	//附加更新信息
                        buffer.append(getUpdateInfos(request, response, taskInfo));
                        // closes updateDivContent, which is opened only for a default task found
                        buffer.append(");");
                    }
                }

				// changeMe comes after the show and load calls, and "return false" then cancels
				// navigation to the href.
				buffer.append(changeMeStr);
				buffer.append("; return false;\">");
				buffer.append(label);
				buffer.append("</a>\n");
				// The delimiter is appended after every item, including the last one.
				if (curDiv.delimStr != null) buffer.append(curDiv.delimStr);

				if (curDiv != null && curDiv.direction == 1)
					buffer.append("\n</li>\n");

				//生成下层主菜单
				List subChilds = taskGroup.getChilds();
				// Each group opens a DIV in the next layer's buffer, with the group id as its id,
				// which is the id that showSubMenu targets. Only the first group's DIV (i == 0) is
				// left visible; the rest start hidden.
				bufs[deep + 1].append("<DIV id=\"");
				bufs[deep + 1].append(taskGroup.getId());
				//是否只显示第一个
				if (i != 0) {
					bufs[deep + 1].append("\" style=\"display:none\">\n");
				}
				else {
                    bufs[deep + 1].append("\">\n");
          		}

				// The order is open, recurse, close, so that the children land inside this group's
				// DIV. The recursion writes into bufs[deep + 1].
				generateSubmenu(bufs, subChilds, deep + 1, taskGroup.getId(),
								request, response, controller);

				bufs[deep + 1].append("\n</DIV>\n");
			}
			else if (obj instanceof TaskInfo)
			{
				TaskInfo taskInfo = (TaskInfo) obj;
				String label = taskInfo.getName();
				label = controller.getResourceValue(request, label);
				String url = taskInfo.getAction();

				// substring(12) drops the 11 characters of "/WebContent" and the slash after them.
				// For example, "/WebContent/task.do" becomes "task.do", and with context "/app" it
				// becomes "/app/task.do".
				if (url.startsWith("/WebContent"))
					url = url.substring(12);
				url = ctxName + "/" + url;
				url = encodeURL(request, response, url);

				if (curDiv != null && curDiv.direction == 1)
					buffer.append("\n<li>");

				buffer.append("<a href=#" + taskInfo.getId() + " id=\"m_");
				buffer.append(taskInfo.getId());
				buffer.append("\" ");

				if (i == 0)
				{
					buffer.append("class=\"");
					buffer.append(curDiv.activeClass);
					buffer.append("\" ");
				}
				else if (curDiv.normalClass != null)
				{
					buffer.append(" class=\"");
					buffer.append(curDiv.normalClass);
					buffer.append("\" ");
				}

				// The call is updateDivContent(url, contentDivId, 'text'), followed by one (url,
				// div, 'text') triple for each registered update div.
				buffer.append("onclick=\"javascript:updateDivContent('");
				buffer.append(url);

				buffer.append("', '");
				buffer.append(contentDivId);
				buffer.append("', 'text'");

				buffer.append(getUpdateInfos(request, response, taskInfo));
				buffer.append("); ");

				buffer.append(changeMeStr);
				buffer.append("; return false;\">");
				buffer.append(label);
				buffer.append("</a>\n");
				if (curDiv.delimStr != null) buffer.append(curDiv.delimStr);

				if (curDiv != null && curDiv.direction == 1)
					buffer.append("\n</li>\n");
			}
		}//for

		// appendStr goes after the closing ul, at the end of this level's items.
		if (curDiv != null && curDiv.direction == 1)
			buffer.append("\n</ul>\n");

		//加上追加串
		if (curDiv.appendStr != null) buffer.append(curDiv.appendStr);
	}


	/**
	 * Each element of tasks must be a TaskInfo with a non-null parent group. Each list item loads
	 * the task into the content div and then replays the clicks needed to reach the task in the
	 * menu.
	 */
	public String getRelativeTaskMenu(HttpServletRequest request,
									  HttpServletResponse response,
	                                  AbstractController controller,
									  List tasks)
	{
		DivInfo contentDiv = lastDiv;

		StringBuffer buffer = new StringBuffer();

		String ctxName  = request.getContextPath();

		for (int i = 0; i < tasks.size(); i++)
		{
			// The entries are written as li items, and the method ends with a closing ul.
			TaskInfo aTaskInfo = (TaskInfo) tasks.get(i);
			String label = aTaskInfo.getName();
			label = controller.getResourceValue(request, label);
			String   url = aTaskInfo.getAction();
			if (url.startsWith("/WebContent"))
			{
				url = url.substring(12);
			}

			url = ctxName + "/" + url;
			url = encodeURL(request, response, url);

			buffer.append("<li>");
			buffer.append("<a href=# ");

			buffer.append("onclick=\"javascript:updateDivContent('");
			buffer.append(url);

			buffer.append("', '");
			buffer.append(contentDiv.divId);

			buffer.append("', 'text' ");

			buffer.append(getUpdateInfos(request, response, aTaskInfo));

			 buffer.append(");");

			//显示子菜单,且改变相应的Item;
			//获取最大的一层任务项目ID相
			TaskGroup group = aTaskInfo.getParent();
			String actId    = aTaskInfo.getId();
			String fActId   = group.getId();

			// Starts at the second-to-last div (the last one is the content div) and moves up one
			// layer for each group climbed. For example, with divs [menuLevel1, menuLevel2,
			// content] and task T in group G1 under root R: idx is 1, and the loop emits
			// showSubMenu('G1') and changeActiveItem('G1', 'm_T', ...) with menuLevel2's classes.
			// Then group becomes R, the loop ends, and fActId stays G1.
			int idx = divInfos.size() - 2;
			while (group.getParent() != null)
			{
				buffer.append(" showSubMenu('");
				buffer.append(group.getId());
				buffer.append("');");

				//before showing the submenu, need to change the active item,
				//比如说，在显示Second的下级内容时，本身就必须点过First
				DivInfo divInfo = (DivInfo) divInfos.get(idx);
				String changeActStr = " changeActiveItem('" + group.getId() + "', 'm_"
									  + actId + "', '" + divInfo.activeClass + "', '" + divInfo.normalClass + "');";
				buffer.append(changeActStr);

				idx --;
				group = group.getParent();
				actId = group.getId();
				if (group.getParent() != null)
				{
				    fActId = group.getId();
				}
			}
			//for the first layer
			DivInfo divInfo = (DivInfo) divInfos.get(0);
			String changeActStr = "changeActiveItem('" + divInfo.divId + "', 'm_" + // changeActiveItem('menuLevel1', 'm_
			 					  fActId + "', '" + divInfo.activeClass + "', '" + // First', 'active', 'normal');
				           		  divInfo.normalClass + "');";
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
	 * 返回该taskInfo对应的指定的需要更新的Div内容
	 * 	updateDivInfos中的contentType: "relativeTask", "taskHelpItem" 或 "url"
	 * @param request HttpServlet请求
	 * @param response HttpServlet响应
	 * @param taskInfo 对应的TaskInfo
	 * @return 更新的信息;
	 */
	public String getUpdateInfos(HttpServletRequest request,
								 HttpServletResponse response,
                                 TaskInfo taskInfo)
	{
		// Returns an empty string when no update divs are registered. Otherwise each entry adds ",
		// 'url', 'divId', 'text'", and these become extra arguments to updateDivContent.
		StringBuffer buffer = new StringBuffer();

		String reqURL   = request.getRequestURI();
		String ctxName  = request.getContextPath();

		for (int i = 0; i < updateDivInfos.size(); i++)
		{
			UpdateDivInfo uDiv = (UpdateDivInfo) updateDivInfos.get(i);
			// Entries whose contentType is not one of the three known values add nothing.
			if ("relativeTask".equals(uDiv.contentType))
			{
				buffer.append(", '");
				// The relativeTask and helpItem URLs point back at the current request URI with a
				// cmd parameter. The taskInfoId parameter is appended after the URL has been
				// encoded.
				String url = reqURL + "?cmd=relativeTask";
				buffer.append(encodeURL(request, response, url));

				buffer.append("&taskInfoId=");
				buffer.append(taskInfo.getId());
				buffer.append("', '");
				buffer.append(uDiv.divId);
				buffer.append("', 'text'");
			}
			else if ("taskHelpItem".equals(uDiv.contentType))
			{
				buffer.append(", '");
				String url = reqURL + "?cmd=helpItem";
				buffer.append(encodeURL(request, response, url));

				buffer.append("&taskInfoId=");
				buffer.append(taskInfo.getId());
				buffer.append("', '");
				buffer.append(uDiv.divId);
				buffer.append("', 'text'");
			}
			else if ("url".equals(uDiv.contentType))
			{
				buffer.append(", '");
				String url = uDiv.url; //something like: 'reportNavTree.do?reportCode=$taskInfoId;'
				// Only the first "$taskInfoId;" is replaced. The 12 in the code is that
				// placeholder's length. For example, "reportNavTree.do?reportCode=$taskInfoId;"
				// with id "T1" becomes "reportNavTree.do?reportCode=T1", and then
				// "/app/reportNavTree.do?reportCode=T1".
				int idx = url.indexOf("$taskInfoId;");
				if (idx != -1)
					url = url.substring(0, idx) + taskInfo.getId() + url.substring(idx + 12);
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
	 * One entry per help item of the task, each opening its page in a popup.
	 * appendStr opens the "more" link that moreStr closes.
	 */
	public String getHelpMenu(HttpServletRequest request,
							  HttpServletResponse response,
                              AbstractController controller,
							  TaskInfo task)
	{
		String appendStr = "<div class=\"text_right\"><a onclick='javascript:window.open" +
							" (\"help.htm\", \"exit_snapshot\", \"height=650, width=800," +
							" top=0, left=100, toolbar=no, menubar=no," +
							" scrollbars=no,status=no,resizable=yes\")'>";
		String moreStr = "更多疑问 >></a></div>";

		StringBuffer buf = new StringBuffer();

		buf.append("<ul>");
		List items = task.getHelpItems();
		// A task with no help items still produces an empty ul, followed by the "more" link.
		for (int i = 0; items != null && i < items.size(); i++)
		{
			HelpItem item = (HelpItem) items.get(i);
			// as TaskInfoXMLController: the item's own web context, else the request's
			String href = request.getContextPath() + "/" + item.getHref();
			if (item.getWebContext() != null)
				href = "/" + item.getWebContext() + "/" + item.getHref();
			buf.append("<li><a  onclick='javascript:window.open" +
							" (\"" + href + "\", \"exit_snapshot\", \"height=650, width=800," +
							" top=0, left=100, toolbar=no, menubar=no," +
							" scrollbars=no,status=no,resizable=yes\")'>");
			// The label is treated as a resource key and resolved by the controller.
			buf.append(controller.getResourceValue(request, item.getLabel()));
			buf.append("</a></li>");
		}
		buf.append("</ul>");
		buf.append(appendStr);
		buf.append(moreStr);

		return buf.toString();
	}

	//根据TaskGroup生成以':'分隔的PgroupIdStr
	private String getPgroupIdStr(TaskGroup group)
	{
		// Walks up from the group, putting each id in front, and stops at the first null group or
		// null id. For example, G2 under G1 under root R gives "R:G1:G2". The result is null when
		// the group or its id is null.
		String idPath = null;
		for (TaskGroup agroup = group; agroup != null && agroup.getId() != null; agroup = agroup.getParent())
		{
			if (idPath != null)
				idPath = agroup.getId() + ":" + idPath;
			else
				idPath = agroup.getId();
		}

		return idPath;
	}


	public void addDivInfo(DivInfo divInfo)
	{
		// The list is created on the first call. The order of calls sets each DivInfo's layer
		// index.
		if (divInfos == null) divInfos = new ArrayList();
		divInfos.add(divInfo);
		// Each call replaces lastDiv, so the DivInfo added last is the content div.
		lastDiv = divInfo;
	}

	public boolean isUseGENELayout() {
		return useGENELayout;
	}
	public void setUseGENELayout(boolean useGENELayout) {
		this.useGENELayout = useGENELayout;
	}

	/**
	 * 添加Div更新信息；即当点击TaskItem时，会更新div的内容
	 * @param uDiv DIV更新信息
	 */
	public void addUpdateDivInfo(UpdateDivInfo uDiv) {
		// Entries are emitted in the order they are added, so this order is the order of the extra
		// arguments to updateDivContent.
		this.updateDivInfos.add(uDiv);
	}

    /**
     * Encodes the specified URL by including the session ID, or,
     * if encoding is not needed, returns the URL unchanged.
     * Uses the request's SessionManager when one is present,
     * otherwise the response's own encoding.
     *
     * @param request
     * @param response
     * @param url
     */
    private String encodeURL(HttpServletRequest request, HttpServletResponse response, String url)
    {
        SessionManager sessionManager = (SessionManager)
                  request.getAttribute(GENEConstance.ATTR_SESSION_MGR);
        if (sessionManager != null) {
            return sessionManager.encodeURL(request, response, url, "GET");
        }
        else {
            return response.encodeURL(url);
        }
    }    

}
