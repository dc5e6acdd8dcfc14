package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.accesscontrol.AccessInfo;
import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.gene.transaction.TransactionManager;
import com.aldarex.gene.web.jsptags.ResourceDefine;
import com.aldarex.gene.web.servlet.ModelAndView;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>This class provides for the generic form of the controller interface.
 * It provides no assumption for any of the request handling which might
 * take place below it. It contains some data elements which are shared
 * by the controllers.</p>
 * 
 * <p> These include the SessionManager, the ComponentFactory
 * and the TransactionManager.
 **/
public class AbstractController implements Controller {
    protected SessionManager sessionManager;
    protected ComponentFactory componentFactory;
    protected TransactionManager transactionManager;
    protected String name;
    protected String type;
    private boolean isMBean = false;
    private String MBeanName;
    protected boolean openMonitor = false;
    protected AccessInfo accessInfo = null;

    /**
     * Get the SessionManager for looking up sessions during a request.
     * 
     * @return The SessionManager associated with this controller.
     */
    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Set the SessionManager for looking up sessions.
     * 
     * @param manager
     *          The manager to use for looking up sessions.
     */
    public void setSessionManager(SessionManager manager) {
        sessionManager = manager;
    }
    
    
    /**
     * Get the ComponentFactory associated with this controller.
     * 
     * @return The ComponentFactory associated with this controller.
     */
    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }
    
    /**
     * Set the ComponentFactory associated with this controller.
     * 
     * @param factory
     *          The component factory to use.
     */
    public void setComponentFactory(ComponentFactory factory) {
        componentFactory = factory;
    }
    /**
     * getTransactionManager returns the transaction manager
     * 
     * @return The transactionManager to use with this controller.
     */
    public TransactionManager getTransactionManager() {
        return transactionManager;
    }
    
    /**
     * setTransactionManager use to set the transactionManager
     * 
     * @param manager
     *          The transaction manager to use.
     */
    public void setTransactionManager(TransactionManager manager) {
        transactionManager = manager;
    }    
    
    /**
     * Get's the latest time a controller was modified. The abstract
     * implementation always returns -1 which indicates it is not supported.
     * 
     * @param req
     *          The request
     * 
     * @return returns the last modified time or -1.
     */
    public long getLastModified(HttpServletRequest req) {
        return -1;
    }
    
    /**
     * Get the name of the controller.
     * 
     * @return The name of the controller.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Sets the name of the Controller.
     * 
     * @param sName
     *          The name to set the controller.
     */
    public void setName(String sName) {
        name = sName;
    }
    
    /**
     * Sets the id of the controller, which is used as its name.
     * 
     * @param sName
     */
    public void setId(String sName) {
        name = sName;
    }
    /**
     * Routine which Processes the request. The abstract implementation
     * simply returns null.
     * 
     * @param request
     *          The current HTTP Request.
     * @param response
     *          The response under construction.
     * 
     * @return A ModelAndView which represent what was rendered to the client.
     * 
     * @throws Exception
     *           If any errors occur during the course of processing.
     */
    public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return null;
    }
    
    /**
     * Routine to handle an error thrown out of the doRequest routine. By
     * default, This simply returns a null ModelAndView.
     * 
     * @param request
     *          The current HTTP Request.
     * @param response
     *          The response under construction.
     * @param e
     *          The exception which was raised.
     * 
     * @return A ModelAndView which represent what was rendered to the client.
     */
    public ModelAndView handleException(HttpServletRequest request, HttpServletResponse response, Exception e) {
        return null;
    }
    /**
     * Notification routine for a controller to know when a request is completed.
     * The abstract implementation does nothing.
     * 
     * @param request
     *          The current HttpRequest.
     * @param mv
     *          The resulting rendered response, or null if none is returned.
     * 
     * @param msTime
     *          The amount of time spent in milliseconds handling the request.
     */
    public void endRequest(ModelAndView mv, HttpServletRequest request, long msTime) {
    }
    /**
     * toString displays the name of the controller.
     * 
     * @return The name, formatted for output.
     */
    @Override
    public String toString() {
        return "RequestController for [" + getName() + "]";
    }
    
    public boolean isSelfProcessMultiPart() {
        return false;
    }
    
    /**
     * Get the string value of the resource described by resId. This routine will
     * look up the resource map stored in the request and extract the
     * resource string specified by resId for the request's language.
     * 
     * @param request
     *          The current servlet request holding the resource map.
     * @param resId
     *          The name of the resource id to extract. A leading '@' is ignored.
     * 
     * @return The resource extracted, or if none found, the resId.
     */
    public String getResourceValue(HttpServletRequest request, String resId) {
        if (resId == null) {
            return resId;
        }
        if (resId.charAt(0) == '@') {
            resId = resId.substring(1);
        }
        
        HashMap resources = (HashMap) request.getAttribute(GENEConstance.ATTR_RESOURCE);
        if (resources == null) {
            GENELog.log(GENEConstance.GENE_MVC, GENELog.WARNING, 0, "External Resource  not initialized!");
            return resId;
        }
        String language = getLanguage(request);
        ResourceDefine res = (ResourceDefine) resources.get(resId);
        if( res == null )
            return resId;
        String value = res.getResource(language);
        if (value == null) {
            GENELog
                    .log(GENEConstance.GENE_MVC, GENELog.WARNING, 0, "External Resource  for [" + resId + "] language ["
                            + language + "] not found!");
            value = resId;
        }
        return value;
    }
    
    public String getLanguage(HttpServletRequest request) {
        Locale locale = (Locale) request.getAttribute(GENEConstance.ATTR_LOCALE);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.toString();
    }
    
    public String getType() {
        return type;
    }
    
    

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMBean() {
        return isMBean;
    }

    public void setMBean(boolean isMBean) {
        this.isMBean = isMBean;
    }

    public String getMBeanName() {
        return MBeanName;
    }

    public void setMBeanName(String beanName) {
        MBeanName = beanName;
    }
    
    public void startMonitor() {
        accessInfo = new AccessInfo();
        openMonitor = true;
    }
    public void stopMonitor() {
        openMonitor = false;
        accessInfo = null;
    }
    public boolean getMonitorState() {
        return openMonitor;
    }
    public AccessInfo getAccessInfo() {
        return accessInfo;
    }

}
