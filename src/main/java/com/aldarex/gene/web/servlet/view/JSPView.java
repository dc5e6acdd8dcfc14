/*
 * Renders a view by forwarding to a JSP: render copies the model into request attributes through
 * setModelToRequest, resolves the target path, then forwards through the container's
 * RequestDispatcher. Failures are logged rather than thrown, and the elapsed time is recorded
 * under the "JSP" key in the finally block, so it is recorded even when the forward fails.
 */
package com.aldarex.gene.web.servlet.view;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.timerecorder.GENETimerRecorder;

import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 转向数据给定WEB页面
 */
public class JSPView extends AbstractView{
	private String url;

	/**
	 * 设置转向url，可以是全路径或者相对于webrrot的路径
	 * @param url
	 */
	public void setUrl(String url){
		this.url = url;
	}

	/**
	 * 获取转向位置url
	 * @return
	 */
	public String getUrl(){
		return url;
	}

	/**
	 * 将model的数据转向给定url
	 */
	public void render(Map model, HttpServletRequest req, HttpServletResponse resp, String jspRootPath){
		long begin = System.currentTimeMillis();
		try{
			String path = url;
			// A url starting with "/" is used as is, and any other url is appended to jspRootPath,
			// e.g. root "/WEB-INF/jsp/" and url "list.jsp" give "/WEB-INF/jsp/list.jsp".
			if (!url.startsWith("/"))path = jspRootPath + url;
			setModelToRequest(model, req);			
			GENELog.log(GENEConstance.GENE_MVC,GENELog.DEBUG,0,"Dispatcher forward to JSPView. The jsp url is: " + path);
			RequestDispatcher dispatcher = req.getRequestDispatcher(path);
			dispatcher.forward(req, resp);
		}catch(Exception e){
			//log error
			GENELog.log(GENEConstance.GENE_MVC,GENELog.ERROR,0,"Failed to render to " + this.url,e);
		}finally{
			GENETimerRecorder.addThreadValue("JSP", System.currentTimeMillis() - begin);
		}
	}

	public String toString(){
		return "<jspView url=\"" + url + "\"/>";
	}
}
