/*
 * JSP tag that writes a WML link back to the task group holding the current task. It finds the
 * task id from the tag attribute, then a request parameter, then the last path segment up to its
 * first dot. It takes the TaskInfoProvider and menu URL from the request context or its parent,
 * asks the provider for the task, and builds a "?cmd=task&pNodeID=..." URL from the chain of
 * parent group ids. Missing input is logged at INFO and writes nothing, and every return includes
 * the tag body.
 */
package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.gene.web.jsptags.GENETagSupport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class WMLPreviousTaskTag extends GENETagSupport {

	// provider在 panleContext 中变量名,用来获取taskProvider
	private String providerParamName="_TSKPRV";
	
	// taksURL 在 panelContext中的变量名，用来获取任务的action
	private String taskActionURLParamName = "_TSKURL";
	
	// taskId 参数的名字，通过请求中的参数获取
	private String taskIdParam = "_TSKID";

	/**
	 * Fixed task id set as a tag attribute; while it is null, the id comes from the request
	 * instead.
	 */
	private String taskId = null;
	
	/**
	 * Link text, passed through getResourceValue before it is written; defaults to "Prev".
	 */
	String label = "Prev";
    
	public WMLPreviousTaskTag(){
		super();
    }

	/**
	 * 输出返回上一级任务组的链接。
	 */
	public int doStartTag() throws JspException {
		
		// Any exception inside this block is caught and ignored without a log, so the page renders
		// without the link.
		try {
            JspWriter out = pageContext.getOut();
        	HttpServletRequest request = (HttpServletRequest)
									pageContext.getRequest();
            // Without a request context nothing is written, and the body is still included.
            Context context = (Context)request.getAttribute(GENEConstance.ATTR_CONTEXT);
            if(context == null){
            	return EVAL_BODY_INCLUDE;
            }

            TaskInfoProvider provider = (TaskInfoProvider)context.getAttribute(this.providerParamName);
            String taskURL = (String)context.getAttribute(taskActionURLParamName);
            String taskId = this.taskId;
            if(taskId == null)
                taskId = request.getParameter(this.taskIdParam);
            // For example, URI "/app/wml/T100.do" gives "T100". The dot is searched for only after
            // the last slash, so a final segment without a dot leaves taskId null.
            if(taskId == null){
                String uri = request.getRequestURI();
                int idx1 = uri.lastIndexOf('/');
                if(idx1 != -1){
                    int idx2 = uri.indexOf('.', idx1);
                    if(idx2 != -1)
                        taskId = uri.substring(idx1 + 1, idx2);
                }
            }
            
            // The provider and the menu URL are looked up in the request context first, then in
            // its parent.
            if(provider== null && context.getParent() != null){
                provider = (TaskInfoProvider)context.getParent().getAttribute(this.providerParamName);
            }
            if(taskURL== null && context.getParent() != null)
                taskURL = (String)context.getParent().getAttribute(taskActionURLParamName);
            
            // All three values are required; a missing one is logged at INFO level and the tag
            // writes nothing.
            if(taskId == null || provider== null || taskURL== null){
                GENELog.log(GENEConstance.GENE_TAGLIB, GENELog.INFO,
                        0, "Invalid param in get relative taskInfo tag! "+
                		"taskId:"+ taskId+ "taskProvider: "+provider+ "taskURI: " + taskURL);
                return EVAL_BODY_INCLUDE;
            }

            StringBuffer buffer = new StringBuffer();                      
            
            TaskInfo taskInfo = provider.getTaskInfo(context, null, taskId);
            if(taskInfo == null){
                GENELog.log(GENEConstance.GENE_TAGLIB, GENELog.INFO,
                        0, "Task define not find! taskId:" + taskId);            
            	return EVAL_BODY_INCLUDE;
            }

            // Joins parent group ids with ":", from the outermost group down to the direct parent,
            // and stops at the first group without an id; for example, G2 inside G1 gives "G1:G2".
            String tgIds = null;
            TaskGroup tg = taskInfo.getParent();
            while(tg != null && tg.getId() != null){
            	if(tgIds == null){
            		tgIds = tg.getId();
            	} else {
            		tgIds = tg.getId() + ":" + tgIds;
            	}
            	
            	tg = tg.getParent();
            }
            
            // Any existing query on the menu URL is dropped, then cmd=task is appended, plus
            // pNodeID when the task has identified groups; for example, "/app/menu.do?x=1" with
            // "G1:G2" becomes "/app/menu.do?cmd=task&pNodeID=G1:G2".
            int idx = taskURL.indexOf('?');
            if(idx != -1){
                taskURL = taskURL.substring(0, idx);
            }
            if(tgIds != null){
                taskURL += "?cmd=task&pNodeID=" + tgIds;
            } else
                taskURL += "?cmd=task";
            
    		HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
    		// The session manager is read from a request attribute; without one, the container's
    		// response.encodeURL is used.
    		SessionManager sessionManager = (SessionManager)request.getAttribute(GENEConstance.ATTR_SESSION_MGR );

            if(sessionManager != null){
                taskURL = sessionManager.encodeURL(request, response, taskURL, "GET");
            } else
                taskURL = response.encodeURL(taskURL);
            
            buffer.append("<br/><a href=\"");
            // Ampersands are escaped after URL encoding so that the href is valid WML markup.
            buffer.append( replaceAll(taskURL, "&","&amp;") );
            buffer.append("\">");
            buffer.append(super.getResourceValue(this.label));
            buffer.append("</a><br/>");
    
            out.write(buffer.toString());
        }
        catch(Exception e) {
        }
		return EVAL_BODY_INCLUDE;
	}
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

    public String getProviderParamName() {
        return providerParamName;
    }

    public void setProviderParamName(String providerParamName) {
        this.providerParamName = providerParamName;
    }

    public String getTaskActionURLParamName() {
        return taskActionURLParamName;
    }

    public void setTaskActionURLParamName(String taskActionURLParamName) {
        this.taskActionURLParamName = taskActionURLParamName;
    }

	public String getTaskIdParam() {
		return taskIdParam;
	}

	public void setTaskIdParam(String taskIdParam) {
		this.taskIdParam = taskIdParam;
	}

	/**
	 * @return 返回 taskId。
	 */
	public String getTaskId() {
		return taskId;
	}

	/**
	 * @param taskId 要设置的 taskId。
	 */
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
