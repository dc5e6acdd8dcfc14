/*
 * Represents a file that may live on the plain file system or inside a servlet context, exposing
 * its stream, path, URL, existence checks and directory listing.
 */
package com.aldarex.gene.component.xml;

import java.io.IOException;

public interface FileResource {
  
  public java.io.InputStream getInputStream()
  throws java.io.IOException;
  
  public java.io.File getFile()
  throws IOException;
  
  public String getPath();
  
  public String getName();
  
  public java.net.URL getURL()
  throws java.io.IOException;

  public boolean exists();
  
  public boolean isDirectory();
  
  public boolean isFile();
  
  public FileResource[] listResource();

}
