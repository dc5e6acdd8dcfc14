/*
 * Ends the user's session once a request completes. It records the access time when monitoring is
 * on, removes the session from the session manager, unchains the session context and clears every
 * session attribute. It then terminates the request context held in the model. Any failure is
 * logged and swallowed, so request completion does not throw.
 */
package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>GENEEndSessionRequestController processes the request like
 * GENERequestController and then ends the current session, clearing its
 * attributes and terminating the request context.</p>
 * 
 */
public class GENEEndSessionRequestController extends GENERequestController {


    /**
     * Set session end for this request processor.
     */
	@Override
    public void endRequest(ModelAndView mv, HttpServletRequest request, long msTime)
    {
        try{
            if(openMonitor){
                accessInfo.endAccess(msTime);
            }
            // Without a session there is nothing to end; the access time has already been recorded
            // above.
            Session session  = sessionManager.getSession(request,null,false);
            if( session == null)
               return;
            sessionManager.removeSession(session);
            // The context is read before the attributes are cleared, because clearing removes it
            // from the session.
            Context sessionContext = (Context)session.getAttribute(GENEConstance.ATTR_CONTEXT);
            if(sessionContext != null){
                sessionContext.unChain();
            }
            for(Enumeration attrNames = session.getAttributeNames(); attrNames.hasMoreElements();)
            {
                String attrName = (String)attrNames.nextElement();
                session.removeAttribute(attrName);
            }     
            if( mv != null && mv.getModel() != null )
            {
               Context context = (Context)mv.getModel().get(GENEConstance.ATTR_CONTEXT);
               // The session context is excluded here because it is unchained above; only a
               // distinct request context is terminated.
               if( context != null && context != sessionContext )
                   context.terminate();
            }
        }catch(Exception e)
        {
           GENELog.log(GENEConstance.GENE_MVC,GENELog.ERROR,0,"Failed to end request!",e);
        }
    }
    
    
}
