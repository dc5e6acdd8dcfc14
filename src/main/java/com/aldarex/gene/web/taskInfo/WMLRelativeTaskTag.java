/*
 * JSP tag that writes one WML link for each task related to the current task. It finds the task id
 * from a request parameter or the last path segment, and the TaskInfoProvider and menu URL from
 * the request context or its parent. It then asks the provider for related tasks and turns each
 * task's action into a GET URL carrying that task's id. Missing input is logged at INFO and writes
 * nothing, any exception is swallowed, and the body is always included.
 */
package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.web.jsptags.GENETagSupport;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class WMLRelativeTaskTag extends GENETagSupport {

	// provider在 panleContext 中变量名,用来获取taskProvider
	private String providerParamName="_TSKPRV";
	
	// taksURL 在 panelContext中的变量名，用来获取任务的action
	private String taskActionURLParamName = "_TSKURL";
	
	// taskId 参数的名字，通过请求中的参数获取
	private String taskIdParam = "_TSKID";

	public WMLRelativeTaskTag(){
		super();
    }

	/**
	 * 输出当前任务的相关任务链接。
	 */
	public int doStartTag() throws JspException {
		
		try {
            JspWriter out = pageContext.getOut();
        	HttpServletRequest request = (HttpServletRequest)
									pageContext.getRequest();
            Context context = (Context)request.getAttribute(GENEConstance.ATTR_CONTEXT);
            if(context == null){
            	return EVAL_BODY_INCLUDE;
            }

            TaskInfoProvider provider = (TaskInfoProvider)context.getAttribute(this.providerParamName);
            String taskURL = (String)context.getAttribute(taskActionURLParamName);
            // There is no fixed task id attribute here; the parameter named by taskIdParam is read
            // first.
            String taskId = request.getParameter(this.taskIdParam);
            if(taskId == null){
                String uri = request.getRequestURI();
                int idx1 = uri.lastIndexOf('/');
                if(idx1 != -1){
                    // For example, URI "/app/T200.do" gives "T200"; a final segment without a dot
                    // leaves taskId null.
                    int idx2 = uri.indexOf('.', idx1);
                    if(idx2 != -1)
                        taskId = uri.substring(idx1 + 1, idx2);
                }
            }
            if(provider== null && context.getParent() != null){
                provider = (TaskInfoProvider)context.getParent().getAttribute(this.providerParamName);
            }
            if(taskURL== null && context.getParent() != null)
                taskURL = (String)context.getParent().getAttribute(taskActionURLParamName);
            if(taskId == null || provider== null || taskURL== null){
                GENELog.log(GENEConstance.GENE_TAGLIB, GENELog.INFO,
                        0, "Invalid param in get relative taskInfo tag! "+
                		"taskId:"+ taskId+ "taskProvider: "+provider+ "taskURI: " + taskURL);
                return EVAL_BODY_INCLUDE;
            }

            // The list is iterated directly, so a null result throws inside the try and nothing is
            // written; an empty list writes nothing either.
            List tasks = provider.getRelativeTasks(context, null, taskId);
            StringBuffer buffer = new StringBuffer();
            
            for(int i = 0; i < tasks.size(); i ++){
                TaskInfo taskInfo= (TaskInfo)tasks.get(i);
                String label = taskInfo.getName();
                label = getResourceValue(label);
                String url = taskInfo.getAction();
                // Drops the first 12 characters, which are the prefix and the slash after it; for
                // example, "/WebContent/t/a.do" becomes "t/a.do".
                if(url.startsWith("/WebContent"))
                    url = url.substring(12);
                // The id is added after "?" or "&" depending on whether the action already has a
                // query; for example, "t/a.do" for task T5 gives "t/a.do?_TSKID=T5" with the
                // default parameter name.
                if(url.indexOf('?') == -1){
                    url += "?" + this.taskIdParam + "=" + taskInfo.getId();
                } else 
                    url += "&" + this.taskIdParam + "=" + taskInfo.getId();
                // The URL goes through the inherited getGetURL before its ampersands are escaped
                // for WML.
                url = super.getGetURL(url);
                buffer.append("<a href=\"");
                buffer.append( replaceAll(url, "&","&amp;") );
                buffer.append("\">");
                buffer.append(label);
                buffer.append("</a><br/>");
            }
    
            out.write(buffer.toString());
        }
        catch(Exception e) {
        }
		return EVAL_BODY_INCLUDE;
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
}
