package com.aldarex.gene.web.multipart;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A parsed multipart request. Form fields come back as parameters, together with the parameters
 * of the wrapped request; a file field is a parameter too, valued with the client's file name,
 * and its MultipartFile is in getFiles() under the field name.
 */
class GENEMultipartHttpServletRequest extends HttpServletRequestWrapper implements MultipartHttpServletRequest {
	private Map parameters;
	private Map files = new HashMap();

	GENEMultipartHttpServletRequest(HttpServletRequest request) {
		super(request);
		parameters = new HashMap(request.getParameterMap());
	}

	void addParameter(String name, String value) {
		String[] old = (String[]) parameters.get(name);
		String[] values = old == null ? new String[1] : Arrays.copyOf(old, old.length + 1);
		values[values.length - 1] = value;
		parameters.put(name, values);
	}

	void addFile(MultipartFile file) {
		files.put(file.getName(), file);
		addParameter(file.getName(), file.getOriginalFileName());
	}

	public String getParameter(String name) {
		String[] values = (String[]) parameters.get(name);
		return values == null ? null : values[0];
	}

	public String[] getParameterValues(String name) {
		return (String[]) parameters.get(name);
	}

	public Enumeration getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}

	public Map getFiles() {
		return files;
	}

	public Iterator getFileNames() {
		return files.keySet().iterator();
	}
}
