/*
 * Maps exception names to ExceptionView objects and picks the view for a thrown exception, trying
 * its full class name, then its simple name, then the key "exception".
 */
package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.web.servlet.view.ExceptionView;

import java.util.HashMap;
import java.util.Map;

public class ExceptionHandler {
    private Map exceptionViews;
    public ExceptionHandler(){
        
    }
    /**
     * The map is created on first add, and a view with the same exception name as an earlier one
     * replaces it.
     */
    public void addExceptionView(ExceptionView view){
        if(exceptionViews == null){
            exceptionViews = new HashMap();
        }
        exceptionViews.put(view.getExceptionName(), view);
    }
    public ExceptionView getExceptionView(Exception e){
        String exceptionName ;
        if(exceptionViews == null){
            return null;
        }
        exceptionName = e.getClass().getName();
        Object obj = exceptionViews.get(exceptionName);
        if(obj != null){
            return (ExceptionView)obj;
        }
        // For example "java.io.IOException" becomes "IOException"; only the exact class is
        // matched, never a superclass.
        int idx = exceptionName.lastIndexOf('.');
        if(idx != -1){
            exceptionName = exceptionName.substring(idx+1);
        }
        obj = exceptionViews.get(exceptionName);
        if(obj != null){
            return (ExceptionView)obj;
        }
        return (ExceptionView) exceptionViews.get("exception");
    }
}
