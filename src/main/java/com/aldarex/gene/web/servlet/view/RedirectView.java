/*
 * Sends the client a redirect to the configured url. In context-relative mode it first prefixes
 * the web application's context path and encodes the url; failures are logged, not thrown.
 */
package com.aldarex.gene.web.servlet.view;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.SessionManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 重定向到给定url
 *
 */
public class RedirectView extends AbstractView{
	private String url;
	private boolean  contextRelative = true;
	
	public void render(Map model, HttpServletRequest req, HttpServletResponse resp, String jspRootPath){
		try{
			String retURL = this.url;
			if(contextRelative){
				SessionManager sessionManager = (SessionManager)req.getAttribute(GENEConstance.ATTR_SESSION_MGR);
				if(sessionManager != null){
					// The SessionManager found in the request does the encoding when present,
					// otherwise the container's encodeURL does; e.g. context path "/app" and url
					// "main.do" give "/app/main.do" plus whatever the encoder adds.
					retURL = req.getContextPath() + "/" + sessionManager.encodeURL(req, resp, url, "GET");
				}else{
					retURL = req.getContextPath() + "/" + resp.encodeURL(url);
				}
				resp.sendRedirect(retURL);
			}else{
				resp.sendRedirect(retURL);
			}
			
		}catch(Exception e){
			//log error
			GENELog.log(GENEConstance.GENE_MVC,GENELog.ERROR,0,"Failed to send redirect!",e);
		}
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public boolean isContextRelative(){
		return contextRelative;
	}

	public void setContextRelative(boolean contextRelative){
		this.contextRelative = contextRelative;
	}
}
