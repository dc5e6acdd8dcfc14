/*
 * Adds access to uploaded files to a servlet request: a map of files and an iterator over their
 * names.
 */
package com.aldarex.gene.web.multipart;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface MultipartHttpServletRequest 
	extends HttpServletRequest
{
	public Map getFiles();
	
	public Iterator getFileNames();
}
