/*
 * Declares an XSLT view by extending AbstractView; its render override receives the model,
 * request, response and root path, and its body is empty.
 */
package com.aldarex.gene.web.servlet.view;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * XSLT转换的View
 * 
 * 
 */
public class XSLTView extends AbstractView
{
    @Override
    @SuppressWarnings("rawtypes")
	public void render(Map model, HttpServletRequest request,
                       HttpServletResponse response, String rootPath)
    {
    }

    
}
