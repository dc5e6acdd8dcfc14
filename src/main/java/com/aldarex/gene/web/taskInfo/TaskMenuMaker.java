/*
 * Declares the operations that render task menus as strings for a request: a main menu from a task
 * list, a menu of related tasks, and the help menu of one TaskInfo, each given the calling
 * AbstractController.
 */
package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.web.servlet.mvc.AbstractController;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface TaskMenuMaker {
    public String getTaskMenu(HttpServletRequest request, HttpServletResponse response, 
            AbstractController ct, List tasks);
    
    public String getRelativeTaskMenu(HttpServletRequest request, HttpServletResponse response, 
            AbstractController ct, List tasks);
    
    public String getHelpMenu(HttpServletRequest request, HttpServletResponse response,
            AbstractController ct, TaskInfo task);
}
