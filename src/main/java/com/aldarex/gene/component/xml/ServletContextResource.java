package com.aldarex.gene.component.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * A web-application resource addressed by a path from the application root and resolved only
 * through the ServletContext.
 */
public class ServletContextResource implements FileResource {

	private final ServletContext servletContext;

	private final String path;

	/**
	 * Create a new ServletContextResource.
	 * <p>Backslashes in the path are turned into slashes and a leading
	 * slash is added if missing, so the path is taken as relative to
	 * the root of the web application.
	 * @param servletContext the ServletContext to load from
	 * @param path the path of the resource
	 */
	public ServletContextResource(ServletContext servletContext, String path) {
		this.servletContext = servletContext;
		// A null path throws NullPointerException. For example, "WEB-INF\conf\a.xml" becomes
		// "/WEB-INF/conf/a.xml".
		path = path.replace('\\', '/');
		if(!path.startsWith("/")) path = "/" + path;
		this.path = path;
	}

	/**
	 * Return the path for this resource.
	 */
	public String getPath() {
		// On Windows File.getPath turns slashes into backslashes, so they are turned back to keep
		// the path usable with the ServletContext.
		String path = new File(this.path).getPath();
		if(path != null) path = path.replace('\\', '/');
		return path;
	}
	
	/**
	 * Return the filename for this resource.
	 */
	public String getName() {
		// This is the last path segment, e.g. "a.xml" for "/WEB-INF/conf/a.xml".
		File file = new File(path);
		return file.getName();
	}	

	/**
	 * This implementation opens an InputStream for the given Servlet context resource,
	 * using <code>ServletContext.getResourceAsStream</code>.
	 */
	public InputStream getInputStream() throws IOException {
		InputStream is = servletContext.getResourceAsStream(path);
		if (is == null) {
			throw new FileNotFoundException("Could not open [" + path + "]");
		}
		return is;
	}

	/**
	 * This implementation returns a URL for the given Servlet context resource,
	 * interpreting it as relative to the root of the web application.
	 * @return the URL for the given resource
	 * @throws FileNotFoundException if the resource cannot be resolved to a URL
	 * @see javax.servlet.ServletContext#getResource
	 */
	public URL getURL() throws IOException {
		URL url = this.servletContext.getResource(path);
		if (url == null) throw new FileNotFoundException("Could not resolve URL [" + path + "]");
		return url;
	}

	/**
	 * This implementation checks <code>ServletContext.getResource</code>.
	 */
	public boolean exists() {
		try {
			URL url = this.servletContext.getResource(path);
			return (url != null);
		}catch (MalformedURLException ex) {
			return false;
		}
	}

	public File getFile() throws IOException {
		// getRealPath gives null when the container cannot map the path onto the file system, for
		// instance when the application runs from an unexpanded archive.
		String realPath = servletContext.getRealPath(path);
		if (realPath == null) {
			throw new FileNotFoundException("Could not find file [" + path + "]");
		}
		return new File(realPath);
	}
	
	/**
	 * Check if the resource is a directory
	 */
	public boolean isDirectory(){
		// getResourcePaths returns null when nothing is listed under the path, so a missing path
		// counts as a file here.
		Set set = servletContext.getResourcePaths(path);
		if(set != null) return true;
		else return false;
	}

	public boolean isFile(){
		return !isDirectory();
	}
	/**
	 * list all the resource under this path
	 */
	public FileResource[] listResource(){
		// Entries are full paths as the container lists them, in the set's iteration order. Null
		// means the path is not a listable directory.
		Set set = servletContext.getResourcePaths(path);
		if(set == null) return null;
		Iterator it = set.iterator();
		int index = 0;
		FileResource[] results = new FileResource[set.size()];
		while (it.hasNext()){
			String resPath = (String)it.next();
			results[index++] = new ServletContextResource(servletContext, resPath);
		}
		return results;
	}
}
