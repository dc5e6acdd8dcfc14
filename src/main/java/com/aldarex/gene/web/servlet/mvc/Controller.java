package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.accesscontrol.AccessInfo;
import com.aldarex.gene.web.servlet.ModelAndView;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Interface for a controller class. A controller is responsible for handling
 * the request.
 * </p>
 **/
public interface Controller {
    /**
     * Routine which Processes the request. It's job is to process the request
     * and determine the appropriate views.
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
    ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;
    
    /**
     * Routine to handle an error thrown out of the doRequest routine.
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
    ModelAndView handleException(HttpServletRequest request, HttpServletResponse response, Exception e);
    
    /**
     * Returns the name of the controller as it is declared.
     * 
     * @return The name the controller declares as its name.
     */
    String getName();
    
    /**
     * Get's the latest time a controller was modified within the current request.
     * If the information is not available, the controller should return -1.
     * 
     * @param req
     *          The current request to be processed.
     * 
     * @return The last modifed time, otherwise -1.
     */
    long getLastModified(HttpServletRequest req);
    
    /**
     * Notification routine for a controller to know when a request is completed.
     * 
     * @param request
     *          The current HttpRequest.
     * @param mv
     *          The resulting rendered response, or null if none is returned.
     * 
     * @param msTime
     *          The amount of time spent in milliseconds handling the request.
     */
    void endRequest(ModelAndView mv, HttpServletRequest request, long msTime);
    
    boolean isSelfProcessMultiPart();

    public void startMonitor();
    public void stopMonitor();
    public boolean getMonitorState();
    public AccessInfo getAccessInfo();    
}
