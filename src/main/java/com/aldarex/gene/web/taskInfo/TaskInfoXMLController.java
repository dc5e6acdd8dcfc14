/*
 * Serves a task menu as XML. On each request it first initializes the configured TaskInfoProvider
 * from the request's root path, but only until that succeeds once. It then asks the provider for
 * the current user's task list and walks that list recursively into TaskGroup and TaskInfo
 * elements under a TaskModel root. doRequest guards initialization and checks that a provider is
 * present, doGetTaskTree gathers the session context and user id, and buildTaskTree emits the
 * markup, resolving relative actions and help and advert links against the web context. Labels,
 * actions and links pass through normalizeTextValue, and outputContent writes the result as UTF-8
 * bytes.
 */
package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;

import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <P>Description:
 * <BR>
 * 本个类用来输出帐目树的XML.
 *
 * <P>
 */
public class TaskInfoXMLController extends GENERequestController {
    
    /**
     * Becomes true only after initializeFrom succeeds; a failure leaves it false, so the next
     * request tries initialization again.
     */
    protected boolean isInit = false;

    // 帮助所在的web context
    private String helpWebContext=null;
    
    // 广告所在的web context
    private String advertWebContext=null;
    
    // 根据需要，用户可以设置 taskInfoProvider 对象。
    protected TaskInfoProvider taskInfoProvider = null;
    
    /**
     * Returned by getName; both setName and setId write this same field.
     */
    private String name;
  
    // 用户字段，用于根据用户获取帐目信息，可选
    private String userIdField;
        
    /**
     * <P>
     * 执行请求。
     *
     * <P>
     * @param request 请求对象。
     * @param response 响应对象。
     */
    @Override
    public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response){
        
        // Counts this access only when monitoring is switched on.
        if (openMonitor)
            accessInfo.newAccess();
      
        // Checked once outside the lock and again inside it, so only one thread runs
        // initializeFrom even when several requests arrive before the first one finishes.
        if( ! isInit ){
            synchronized( this ){
                if( ! isInit ){
                    try{
                        // A null provider also throws here and lands in the catch below, which
                        // answers "Internal error!" and returns null without setting isInit.
                        String rootPath = (String)
                        request.getAttribute( GENEConstance.ATTR_ROOTPATH );
                        taskInfoProvider.initializeFrom(rootPath);
                        isInit = true;
                    }
                    catch (Exception e){
                        GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR,
                                    0, "Failed to initialize taskinfo!", e);
                        outputContent(response, "Internal error!");
                        return null;
                    }
                }
            }
        }

        // Set before any body is written: the XML declaration and the bytes from outputContent are
        // both UTF-8, and no-cache stops HTTP caches from reusing one user's tree for later
        // requests.
        response.setContentType("text/xml; charset=UTF-8");
        response.addHeader("Cache-Control", "no-cache");

        request.getParameter("cmd");

        try {
            this.getSessionManager().getSession(request, response, false);
        }
        catch (Exception e){
        }

        // Reached only when isInit is true, which needed a non-null provider at initialization, so
        // this catches a provider that was set to null afterwards.
        if(taskInfoProvider == null){
            outputContent(response, "Internal error!");
            GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR,
                        0, "TaskInfoProvider not initialize for TaskInfoController!");
            return null;
        }

        // The response body is written directly, and null is returned as the ModelAndView.
        doGetTaskTree(request, response);

        return null;
    }

    /**
     * Builds the whole document for the current user: the session context and an optional user id
     * go to getTaskInfos, and a null list produces error text instead of XML.
     */
    private void doGetTaskTree(HttpServletRequest request,
                               HttpServletResponse response){
        String userId = null;
        Context sessionCtx = null;

        Session session;
        try{
            session = this.getSessionManager().getSession(request, response, false);
            sessionCtx = (Context)session.getAttribute(GENEConstance.ATTR_CONTEXT );            
        }
        catch (Exception e){
            // Any failure while reading the session leaves sessionCtx null, and that null is
            // passed on to the provider as is.
            session = null;
        }

        // userId is looked up only when userIdField is configured; if sessionCtx is null or the
        // lookup throws, the exception is swallowed and userId stays null.
        if(userIdField != null){
            try{
                userId = (String)sessionCtx.getDataValue( userIdField );
                
            }
            catch(Exception e){
            }
        }

        List childs = taskInfoProvider.getTaskInfos(sessionCtx, userId, null);

        if(childs == null){
            outputContent(response, "Internal error!");
            GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR,
                        0, "TaskInfoProvider return null for ");
            return;
        }
        // The declaration and root element are written here and buildTaskTree appends children
        // between them, so the recursion never emits the root itself.
        StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                                            "<TaskModel>\n");
        buildTaskTree(childs, buf, request, response);
        buf.append("</TaskModel>");
        outputContent(response, buf.toString());
    }

    /**
     * Uses the session manager's GET-link encoding when one is set, otherwise falls back to the
     * servlet container's response.encodeURL.
     */
    private String encodeURL(HttpServletRequest request,
                HttpServletResponse response, String url) {
        String retURL;
        if(this.sessionManager != null){
            retURL = sessionManager.encodeURL(request, response, url, "GET");
        } else
            retURL = response.encodeURL(url);   
        
        return retURL;            
    }    
      
    /**
     * Appends one element per list entry and recurses into group children; entries that are
     * neither TaskGroup nor TaskInfo are skipped without output. The session and context path are
     * looked up again on every recursive call.
     */
    private void buildTaskTree(List childs, StringBuffer buf,
                               HttpServletRequest request, HttpServletResponse response){
    	// This session context feeds only the advert query parameters; without a session manager
    	// or a session it stays null, and those parameters are skipped.
    	Session session = sessionManager == null ? null : sessionManager.getSession(request, response, false);
    	Context sessionContext = null;
    	if(session != null){
    		sessionContext = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
    	}
    	
    	String ctxName = request.getContextPath();
        // Makes the context path start with "/" so that prefixed actions are absolute paths; the
        // root context's "" stays as it is.
        if(ctxName.length() > 0 && !ctxName.startsWith("/"))
            ctxName = "/" + ctxName;
        for(int i = 0; i < childs.size(); i ++){
            Object obj = childs.get(i);
            if(obj instanceof TaskGroup){
                TaskGroup group = (TaskGroup)obj;

                buf.append("\n<TaskGroup id=\"");
                buf.append(group.getId());
                buf.append("\" ");
                // dftTaskId is optional and is written only when the group has one.
                if(group.getDftTaskId() != null){
            		buf.append(" dftTaskId=\"");
            		buf.append(group.getDftTaskId());
            		buf.append("\" ");
                }

                String label = group.getName();

                label = getResourceValue(request, label);
                buf.append(" label=\"");
                buf.append(normalizeTextValue(label));
                buf.append("\" ");

                String url = group.getAction();
                if(url != null){
                    buf.append(" action=\"");
                    // Absolute http and https actions are kept as they are. Any other action is
                    // prefixed with the context path and encoded; for example, ctxName "/app" and
                    // "task/list.do" give "/app/task/list.do", and the root context gives
                    // "/task/list.do".
                    if (!url.startsWith("http://") && !url.startsWith("https://")){
                        url = ctxName + "/" + url;
                        url = encodeURL(request, response, url);
                    }
                    buf.append(normalizeTextValue(url));
                    buf.append("\" ");
                }

                String target = group.getTarget();
                if(target != null){
                    buf.append(" target=\"");
                    buf.append(target);
                    buf.append("\" ");
                }

                // A group with no children, or a null child list, becomes a self-closing element;
                // otherwise its children are nested inside it through recursion.
                if(group.getChilds() != null && group.getChilds().size() > 0){
                    buf.append(">");
                    buildTaskTree(group.getChilds(), buf, request, response);
                    buf.append("\n</TaskGroup>");
                } else
                    buf.append("/>");
            }
            else if(obj instanceof TaskInfo){
                TaskInfo task = (TaskInfo)obj;
                buf.append("\n<TaskInfo id=\"");
                buf.append(task.getId());
                buf.append("\" ");

                // Unlike a group, a task always gets an action attribute, and getAction must
                // return a non-null value because startsWith is called on it directly.
                buf.append(" action=\"");
                String url = task.getAction();
                if(!url.startsWith("http://") && !url.startsWith("https://")){
                	url = ctxName + "/" + url;
                    url = encodeURL(request, response, url);
                }
                buf.append(normalizeTextValue(url));
                buf.append("\" ");

                String label = task.getName();

                label = getResourceValue(request, label);
                buf.append(" label=\"");
                buf.append(normalizeTextValue(label));
                buf.append("\" ");

                String target = task.getTarget();
                if(target != null){
                    buf.append(" target=\"");
                    buf.append(target);
                    buf.append("\" ");
                }
                // hasChild records whether the start tag has already been closed with ">". Each of
                // the three optional child blocks below therefore adds ">" at most once, and the
                // end chooses "</TaskInfo>" or "/>". A non-null but empty related list still opens
                // the element.
                boolean hasChild = false;
                if(task.getRelativeTasks() != null){
                    buf.append(">");
                    List list = task.getRelativeTasks();
                    for(int k = 0; k < list.size(); k ++){
                        RelativeTask rt = (RelativeTask) list.get(k);
                        buf.append("\n<relatedTask taskId=\"");
                        buf.append(rt.getTaskId());
                        buf.append("\"/>");
                    }
                    hasChild = true;
                }

                if(task.getHelpItems() != null){
                    if(!hasChild)
                        buf.append(">");
                    hasChild = true;
                    List list = task.getHelpItems();
                    for(int k = 0; k < list.size(); k ++){
                        HelpItem ht = (HelpItem) list.get(k);
                        buf.append("\n<helpItem label=\"");
                        buf.append(normalizeTextValue(getResourceValue(request, ht.getLabel())));
                        buf.append("\" href=\"");
                        // The link base is chosen in this order: the item's own web context, then
                        // helpWebContext, then the request context path. For example,
                        // helpWebContext "help" and href "doc/a.html" give "/help/doc/a.html".
                        // Help links are not passed through encodeURL.
                        String value = ctxName + "/" + ht.getHref();
                        if(ht.getWebContext() != null){
                        	value = "/"+ht.getWebContext()+"/"+ ht.getHref();
                        }else {
                            if(this.helpWebContext != null){
                            	value = "/"+this.helpWebContext+"/"+ht.getHref();
                            }
                        }
                        buf.append(normalizeTextValue(value));
                        buf.append("\"/>");
                    }
                }

                if(task.getAdvertInfo() != null){
                    if(!hasChild)
                        buf.append(">");
                    hasChild = true;
                    AdvertInfo advertInfo = task.getAdvertInfo();
                    buf.append("\n<advertItem href=\"");
                    // Same order as for help links, with advertWebContext as the shared fallback
                    // before the context path.
                    StringBuffer hrefBuf = new StringBuffer();
                    if(advertInfo.getWebContext() != null){
                    	hrefBuf.append("/"+advertInfo.getWebContext()+"/"+advertInfo.getHref());
                    } else {
                    	if(this.advertWebContext != null){
                    		hrefBuf.append("/"+this.advertWebContext+"/"+advertInfo.getHref());
                    	} else {
                    		hrefBuf.append(ctxName+"/"+advertInfo.getHref());
                    	}
                    }

                    // appendParam is a semicolon-separated list of names: "taskId" takes the
                    // task's id, and any other name takes its value from the session context. For
                    // example, "taskId;branch" for task "T1" with branch "001" yields
                    // "?taskId=T1&branch=001".
                    if(advertInfo.getAppendParam()!= null){
                    	StringTokenizer tk = new StringTokenizer(advertInfo.getAppendParam(), ";");
                    	boolean isFirst = true;
                    	while(tk.hasMoreTokens()){
                    		String paramName = tk.nextToken();
                    		if(paramName.equals("taskId")){
                    			if(isFirst){
                    				hrefBuf.append("?");
                    				isFirst = false;
                    			}
                    			else
                    				hrefBuf.append("&");
                    			hrefBuf.append(paramName);
                    			hrefBuf.append("=");
                    			hrefBuf.append(task.getId());                    			
                    		}
                    		else if(sessionContext != null){
                    			try {
                    				String value = (String)sessionContext.getDataValue(paramName);
                    				if(isFirst){
                    					hrefBuf.append("?");
                    					isFirst = false;
                    				} else 
                    					hrefBuf.append("&");
                    				hrefBuf.append(paramName);
                    				hrefBuf.append("=");
                    				hrefBuf.append(value);
                    			} catch(Exception e){}
                    		}
                    	}
                    }
                    
                    // The whole href, query included, is escaped once here, so "&" separators
                    // become "&amp;".
                    buf.append(normalizeTextValue(hrefBuf.toString()));
                    buf.append("\"/>");
                }

                if(hasChild)
                    buf.append("\n</TaskInfo>");
                else
                    buf.append("/>");
            }
        }
    }

    /**
     * Writes raw UTF-8 bytes through the output stream, matching the charset in the content type;
     * write failures are only logged.
     */
    private void outputContent(HttpServletResponse response,
                               String content){
        try{
            response.getOutputStream().write(content.getBytes("UTF-8"));
        }
        catch (Exception e){
            GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR,
                        0, "Failed to output taskInfo content.", e);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * <P>
     * 设置属性值。
     * <P>
     * @param value 值。
     */
    @Override
    public void setName(String value){
        this.name = value;
    }

    /**
     * <P>
     * 设置属性值。
     * <P>
     * @param value 值。
     */
    @Override
    public void setId(String value){
        this.name = value;
    }

    /**
     * <P>
     * 获取MODEL对象最后修改的时间。
     * <P>
     * @param request HttpServletRequest 对象。
     * @return
     */
    @Override
    public long getLastModified(HttpServletRequest request){
        // -1 reports that no modification time is known for the generated tree.
        return -1L;
    }

    public void initialize(){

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

	/**
	 * @return 返回 advertWebContext。
	 */
	public String getAdvertWebContext() {
		return advertWebContext;
	}
	/**
	 * @param advertWebContext 要设置的 advertWebContext。
	 */
	public void setAdvertWebContext(String advertWebContext) {
		this.advertWebContext = advertWebContext;
	}

	/**
	 * @return 返回 helpWebContext。
	 */
	public String getHelpWebContext() {
		return helpWebContext;
	}

	/**
	 * @param helpWebContext 要设置的 helpWebContext。
	 */
	public void setHelpWebContext(String helpWebContext) {
		this.helpWebContext = helpWebContext;
	}
	
	/**
	 * Escapes the four characters that would break a double-quoted XML attribute. Apostrophes pass
	 * through, and null gives "". For example, "a&b" becomes "a&amp;b".
	 */
	protected String normalizeTextValue(String s){
		StringBuffer result = new StringBuffer();
		char ch;
		int i;
		int len = s != null? s.length(): 0;
		for(i = 0; i < len; i ++){
			ch = s.charAt(i);
			switch (ch) {
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '&':
				result.append("&amp;");
				break;
			case '"':
				result.append("&quot;");
				break;
			default:
				result.append(ch);
			}
		}
		return result.toString();
	}

}
