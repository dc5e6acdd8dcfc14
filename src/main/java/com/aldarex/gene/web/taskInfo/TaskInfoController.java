/*
 * Serves a task menu over HTTP. doRequest first initializes the shared TaskInfoProvider once, from
 * the request's root path. It can then store the provider and the request URI in the session
 * Context, and it dispatches on the "cmd" parameter. "relativeTask" and "helpItem" write
 * TaskMenuMaker markup straight to the response; any other command either builds a TaskTreeNode
 * model for a configured "taskView" or writes the task menu directly. Each handler reads the
 * session Context and, when userIdField is set, a user id from it, and passes both to the
 * provider.
 */
package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;
import com.aldarex.gene.web.servlet.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TaskInfoController extends GENERequestController {
	/**
	 * Name of the query parameter appended to each task action URL to carry the task id.
	 */
	private String taskIdParam = "_TSKID";
	/**
	 * Set only after taskInfoProvider.initializeFrom succeeds; a failed attempt leaves it false,
	 * so the next request tries again.
	 */
	private boolean isInit = false;
	/**
	 * When true, every request that has a session copies the provider and the request URI into the
	 * session Context under providerParamName and taskActionURLParamName.
	 */
	private boolean reserveTaskProvider = false;
	private String providerParamName = "_TSKPRV";
	private String taskActionURLParamName = "_TSKURL";
	/**
	 * Only the "taskView" key is read; its presence switches the default command from direct
	 * output to a ModelAndView.
	 */
	private Map views = null;

	protected TaskInfoProvider taskInfoProvider = null;
	protected TaskMenuMaker taskMenuMaker;
    private String name;
    private String contentType = null;
    private String encoding = null;
    private String userIdField;
    
	/**
	 * Returns null whenever the response has already been written, and a ModelAndView only on the
	 * taskView path.
	 */
	public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) {
		if(openMonitor){
			accessInfo.newAccess();
		}
		// The second check inside the lock keeps concurrent first requests from initializing the
		// provider twice.
		if(!isInit) {
			synchronized(this){
				if(!isInit){
					try{
						String rootPath = (String) request.getAttribute(GENEConstance.ATTR_ROOTPATH);
						taskInfoProvider.initializeFrom(rootPath);
						isInit = true;
					}catch(Exception t){
						GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "Failed to initialize taskinfo!", t);			
						outputContent(response, "Internal error!");
						return null;
					}
				}
			}
		}

		
		String cmd = request.getParameter("cmd");
		try{
			// The lookup passes false, so no session is created here; any failure is ignored and
			// the request goes on without storing the provider.
			Session session = getSessionManager().getSession(request, response, false);
			if(session != null && reserveTaskProvider){
				Context ctx = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
				if(ctx != null){
					ctx.setAttribute(providerParamName, taskInfoProvider);
					ctx.setAttribute(taskActionURLParamName, request.getRequestURI());
				}
			}
		}catch(Exception t){}

		if(taskInfoProvider == null){
			outputContent(response, "Internal error!");
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "TaskInfoProvider not initialize for TaskInfoController!");			
			return null;
		}
		
		if("relativeTask".equals(cmd)) {
			doGetRelativeTask(request, response);
			return null;
		}
		
		if("helpItem".equals(cmd)) {
			doGetHelpItem(request, response);
			return null;
		}
		
		// Any cmd other than the two above, including none, lands here.
		if(views != null && views.get("taskView") != null) {
			View view = (View)views.get("taskView");
			Map model = getTaskTreeModel(request, response);
		    return new ModelAndView(model, view);
		}else{
			doGetTask(request, response);
			return null;
		}
	}
	
	
	private void doGetTask(HttpServletRequest request, HttpServletResponse response) {
		// Both stay null if there is no session or Context, because the exceptions are swallowed;
		// the provider is then asked with a null context and a null user id.
		String userId = null;
		Context sessionCtx = null;
		try{
			Session session = getSessionManager().getSession(request, response, false);
			sessionCtx = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
		}catch(Exception t){}
		if(userIdField != null){
			try{
				userId = (String) sessionCtx.getDataValue(userIdField);
			}catch(Exception t){}				
		}
		
		String pNodeID = request.getParameter("pNodeID");
		String divId = request.getParameter("divId");
		
		// pNodeID is the colon-joined group path, such as "a:b"; null asks for the top level.
		List childs = taskInfoProvider.getTaskInfos(sessionCtx, userId, pNodeID);
		if(childs == null) {
			outputContent(response, "Internal error!");
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "TaskInfoProvider return null for " + pNodeID);
			return;
		}
		String content = taskMenuMaker.getTaskMenu(request, response, this, childs);
		outputContent(response, content);
		GENELog.log(GENEConstance.GENE_TASKINFO, GENELog.INFO, 0, content);
	}

	private void doGetRelativeTask(HttpServletRequest request, HttpServletResponse response) {
		String taskInfoId = request.getParameter("taskInfoId");
		String userId = null;
		Context sessionCtx = null;
		try{
			Session session = getSessionManager().getSession(request, response, false);
			sessionCtx = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
		}catch(Exception t){}
		if(userIdField != null){
			try{
				userId = (String) sessionCtx.getDataValue(userIdField);
			}catch(Exception t){}				
		}

		List relativeTasks = taskInfoProvider.getRelativeTasks(sessionCtx, userId, taskInfoId);
		if(relativeTasks == null) {
			// The id is echoed HTML-escaped, so a parameter "<b>" comes back as "&lt;b&gt;".
			outputContent(response, "task info not found: " + escapeText(taskInfoId));
			return;
		}
		String content = taskMenuMaker.getRelativeTaskMenu(request, response, this, relativeTasks);
		outputContent(response, content);
		GENELog.log(GENEConstance.GENE_TASKINFO, GENELog.INFO, 0, content);
	}
	
	/**
	 * Resolves the session and user the same way as the handlers, but passes a null response
	 * because the session is only read, never created.
	 */
	public TaskInfo getTaskInfo(HttpServletRequest request, String taskInfoId) {
		String userId = null;
		Context sessionCtx = null;
		try{
			Session session = getSessionManager().getSession(request, null, false);
			sessionCtx = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
		}catch(Exception t){}
		if(userIdField != null){
			try{
				userId = (String) sessionCtx.getDataValue(userIdField);
			}catch(Exception t){}				
		}
		return taskInfoProvider.getTaskInfo(sessionCtx, userId, taskInfoId);
	}
	
	private void doGetHelpItem(HttpServletRequest request, HttpServletResponse response) {
		String taskInfoId = request.getParameter("taskInfoId");
		String userId = null;
		Context sessionCtx = null;
		try{
			Session session = getSessionManager().getSession(request, response, false);
			sessionCtx = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
		}catch(Exception t){}
		if(userIdField != null){
			try{
				userId = (String) sessionCtx.getDataValue(userIdField);
			}catch(Exception t){}				
		}
		TaskInfo taskInfo = taskInfoProvider.getTaskInfo(sessionCtx, userId, taskInfoId);
		if(taskInfo == null) {
			outputContent(response, "task info not found: " + escapeText(taskInfoId));
			return;
		}
		String content = taskMenuMaker.getHelpMenu(request, response, this, taskInfo);
		outputContent(response, content);
	}
	

	/**
	 * Replaces the five HTML-special characters with entities and copies every other character
	 * unchanged; null stays null.
	 */
	private static String escapeText(String src){
		if(src == null)	return null;
		StringBuilder sb = new StringBuilder(src.length());
		for(int i=0; i<src.length(); i++){
			char c = src.charAt(i);
			switch(c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Without an encoding, the bytes use the platform default charset; write failures are logged,
	 * not thrown.
	 */
	private void outputContent(HttpServletResponse response, String content){
		try{
			if(contentType != null){
				response.setContentType(contentType);
			}
			
			if(encoding != null){
				response.getOutputStream().write(content.getBytes(encoding));
			}else{
				response.getOutputStream().write(content.getBytes());				
			}
		}catch(Exception t){
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "Failed to output taskInfo content.", t);			
		}
	}
	
    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }
    
    /**
     * Alias of setName, so either configuration attribute sets the same field.
     */
    public void setId(String value) {
        name = value;
    }

	/**
	 * -1 is the servlet convention for an unknown modification time.
	 */
	public long getLastModified(HttpServletRequest request) {
		return -1;
	}

	
	/**
	 * Parses "id:active:normal" segments separated by ';' into DivInfo entries keyed by id and
	 * doubly linked in input order. For example, "m1:on:off;m2:on:off" gives m1.nextDiv = m2 and
	 * m2.lastDiv = m1. A segment with fewer than three parts makes nextToken throw
	 * NoSuchElementException. A repeated id replaces the earlier map entry but stays in the chain.
	 */
	protected HashMap parseDivInfo(String src){
		HashMap divs = new HashMap();
		if(src == null)	return divs;
		
		StringTokenizer token = new StringTokenizer(src, ";");
		DivInfo lastDivInfo = null;
		while(token.hasMoreTokens()){
			String divStr =  token.nextToken();
			StringTokenizer divInfoToken = new StringTokenizer(divStr, ":");
			
			String divId = divInfoToken.nextToken();
			String activeClass = divInfoToken.nextToken();
			String normalClass = divInfoToken.nextToken();

			DivInfo divInfo = new DivInfo();
			divInfo.divId = divId;
			divInfo.activeClass = activeClass;
			divInfo.normalClass = normalClass;
			
			if(lastDivInfo != null){
				lastDivInfo.nextDiv = divInfo;
			}
			divInfo.lastDiv = lastDivInfo;
			lastDivInfo = divInfo;
			divs.put(divId, divInfo);
		}
	
		return divs;
	}
	public void initialize() {
	}

	public TaskInfoProvider getTaskInfoProvider() {
		return taskInfoProvider;
	}

	public void setTaskInfoProvider(TaskInfoProvider taskInfoProvider) {
		this.taskInfoProvider = taskInfoProvider;
	}

	public String getUserIdField() {
		return userIdField;
	}

	public void setUserIdField(String userIdField) {
		this.userIdField = userIdField;
	}

	public TaskMenuMaker getTaskMenuMaker() {
		return taskMenuMaker;
	}

	public void setTaskMenuMaker(TaskMenuMaker taskMenuMaker) {
		this.taskMenuMaker = taskMenuMaker;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getProviderParamName() {
		return providerParamName;
	}

	public void setProviderParamName(String providerParamName) {
		this.providerParamName = providerParamName;
	}

	public boolean isReserveTaskProvider() {
		return reserveTaskProvider;
	}

	public void setReserveTaskProvider(boolean reserveTaskProvider) {
		this.reserveTaskProvider = reserveTaskProvider;
	}

	public String getTaskActionURLParamName() {
		return taskActionURLParamName;
	}

	public void setTaskActionURLParamName(String taskActionURLParamName) {
		this.taskActionURLParamName = taskActionURLParamName;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public Map getViews() {
		return views;
	}

	public void setViews(Map views) {
		this.views = views;
	}
	
	/**
	 * Builds the model for taskView: TASK_TREE holds one node per child of pNodeID, and _PrevNode,
	 * present only below the top level, links one level up. If the provider returns null, the
	 * error text is written and the model is returned without TASK_TREE.
	 */
	private Map getTaskTreeModel(HttpServletRequest request, HttpServletResponse response) {
		String reqURL = request.getRequestURI();
		String ctxName = request.getContextPath();
		Map model = new HashMap();
		
		String userId = null;
		Context sessionCtx = null;
		try{
			Session session = getSessionManager().getSession(request, response, false);
			sessionCtx = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
		}catch(Exception t){}
		if(userIdField != null){
			try{
				userId = (String) sessionCtx.getDataValue(userIdField);
			}catch(Exception t){}				
		}
		
		String pNodeID = request.getParameter("pNodeID");
		String divId = request.getParameter("divId");
		
		List childs = taskInfoProvider.getTaskInfos(sessionCtx, userId, pNodeID);
		if(childs == null) {
			outputContent(response, "Internal error!");
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "TaskInfoProvider return null for " + pNodeID);
			return model;
		}
		
		TaskTreeNode treeNode = new TaskTreeNode();
		model.put("TASK_TREE", treeNode);
		for(int i=0; i<childs.size(); i++) {
			Object obj = childs.get(i);
			if(obj instanceof TaskGroup) {
				TaskGroup taskGroup = (TaskGroup) obj;
				TaskGroup pGroup = taskGroup.getParent();
				
				String label = taskGroup.getName();
				label = getResourceValue(request, label);
				// If the parent group shows its groups, the child group is expanded inline as a
				// subtree. Otherwise it becomes a link that drills down by appending its id to the
				// path: pNodeID "a" and group "b" give "...?cmd=task&pNodeID=a:b".
				if(pGroup.isGroupShow()){
					String pnd;
					if(pNodeID == null) {
						pnd = taskGroup.getId();
					}else{
						pnd = pNodeID + ":" + taskGroup.getId();
					}
					TaskTreeNode cNode = getSubTaskMenu(request, response, taskGroup.getChilds(), pnd);
					treeNode.add(cNode);
					cNode.setLabel(label);

				}else{
					TaskTreeNode aNode = new TaskTreeNode();					
					treeNode.add(aNode);
					aNode.setLabel(label);
					String url = reqURL + "?cmd=task&pNodeID=";
					if(pNodeID != null) {
						url += pNodeID + ":";
					}
					
					url += taskGroup.getId();
					aNode.setHref(encodeURL(request, response,url));
				}
			}else if(obj instanceof TaskInfo){
				TaskInfo taskInfo = (TaskInfo) obj;
				String label = taskInfo.getName();
				
				label = getResourceValue(request, label);
				
				String url = taskInfo.getAction();
				// substring(12) drops "/WebContent" and the character after it, so
				// "/WebContent/x.jsp" becomes "x.jsp" before the context path and '/' are
				// prefixed.
				if(url.startsWith("/WebContent")){
					url = url.substring(12);
				}
				url = ctxName + "/" + url;
				
				// The task id is joined with '?' or '&' depending on whether the action already
				// has a query string.
				if(url.indexOf('?') == -1){
					url += "?" + taskIdParam + "=" + taskInfo.getId();
				}else{
					url += "&" + taskIdParam + "=" + taskInfo.getId();
				}
				
				url = encodeURL(request, response,url);
				
				TaskTreeNode aNode = new TaskTreeNode();					
				treeNode.add(aNode);
				aNode.setLabel(label);
				aNode.setHref(url);
			}
		}
		
		// The back link strips the last path segment: "a:b" links to pNodeID=a, while "a" links to
		// plain "?cmd=task", the top level.
		if(pNodeID != null){
			String url = reqURL + "?cmd=task";
			int idx = pNodeID.lastIndexOf(':');
			if(idx != -1){
				url += ("&pNodeID=");
				url += pNodeID.substring(0, idx);
			}
			TaskTreeNode lNode = new TaskTreeNode();					
			lNode.setHref(encodeURL(request, response,url));
			String prevLabel = getResourceValue(request, "Prev");
			lNode.setLabel(prevLabel);
			model.put("_PrevNode", lNode);
		}
		
		return model;
	}
	
	/**
	 * Builds one level of nodes for an inline-expanded group; nested groups become drill-down
	 * links with pNodeID rather than further subtrees. A null list returns null.
	 */
	private TaskTreeNode getSubTaskMenu(HttpServletRequest request, HttpServletResponse response, List tasks, String pNodeID){
		String reqURL = request.getRequestURI();
		String ctxName = request.getContextPath();
		List childs = tasks;
		if(childs == null)	return null;
		TaskTreeNode treeNode = new TaskTreeNode();
		for(int i=0; i<childs.size(); i++) {
			Object obj = childs.get(i);
			TaskTreeNode aNode = new TaskTreeNode();
			treeNode.add(aNode);
			if(obj instanceof TaskGroup) {
				TaskGroup taskGroup = (TaskGroup) obj;
				TaskGroup pGroup = taskGroup.getParent();

				String label = taskGroup.getName();
				label = getResourceValue(request, label);
				aNode.setLabel(label);
				String url = reqURL + "?cmd=task&pNodeID=";
				if(pNodeID != null) {
					url += pNodeID + ":";
				}
				
				url += taskGroup.getId();
				aNode.setHref(encodeURL(request, response,url));
			}else if(obj instanceof TaskInfo){
				TaskInfo taskInfo = (TaskInfo) obj;
				String label = taskInfo.getName();
				label = getResourceValue(request, label);
				
				String url = taskInfo.getAction();
				if(url.startsWith("/WebContent")){
					url = url.substring(12);
				}
				url = ctxName + "/" + url;
				
				if(url.indexOf('?') == -1){
					url += "?" + taskIdParam + "=" + taskInfo.getId();
				}else{
					url += "&" + taskIdParam + "=" + taskInfo.getId();
				}

				url = encodeURL(request, response,url);
				
				aNode.setLabel(label);
				aNode.setHref(url);
			}
		}		
		return treeNode;
	}	
	
	/**
	 * Prefers the SessionManager stored on the request, which encodes the URL for GET, and falls
	 * back to the container's encodeURL.
	 */
	private String encodeURL(HttpServletRequest request, HttpServletResponse response, String url) {
		SessionManager sessionManager = (SessionManager) request.getAttribute(GENEConstance.ATTR_SESSION_MGR);
		if(sessionManager != null){
			return sessionManager.encodeURL(request, response, url, "GET");
		}else{
			return response.encodeURL(url);
		}
	}

	/**
	 * Replaces every literal occurrence, not a regex, scanning left to right. For example, "a-b-c"
	 * with "-" and "+" copies "a+", then "b+", then the tail "c", giving "a+b+c". A match that
	 * ends exactly at the end of src stops the loop, so no tail is added.
	 */
	protected String replaceAll(String src, String regx, String replacement) {
    	int len = regx.length();
    	String dst = "";
        int idx = 0;
    	int idx1;
        while(true) {
            idx1 = src.indexOf(regx, idx);
            if(idx1 == -1) break;

            dst += src.substring(idx, idx1) + replacement;
            idx = idx1 + len;
        	if(idx >= src.length()) break;
        }
        
        if(idx < src.length())
            dst += src.substring(idx);

        return dst;
	}	
}
