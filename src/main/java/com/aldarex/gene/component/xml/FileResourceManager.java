/*
 * Decides how a file path is opened. Paths under the root of a registered servlet context become
 * ServletContextResource objects, and all other paths become FileSystemResource objects. Contexts
 * are held in a static map keyed by their normalized root path, so addServletContext must run
 * before lookups for those paths can resolve through the context.
 */
package com.aldarex.gene.component.xml;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

public class FileResourceManager {

  private static Map servletContextCache = new HashMap() ;

  public FileResourceManager() {
  }

  public static void addServletContext(ServletContext servletContext)
  {
    String targetRootFile ;
    try {
      // The root is normalized to forward slashes with a trailing slash, so the startsWith checks
      // in getFileResource compare paths in the same form.
      targetRootFile = servletContext.getResource("/").getFile();
      targetRootFile = targetRootFile.replace('\\','/') ;
      if( !targetRootFile.endsWith("/") )
      {
        targetRootFile += "/" ;
      }
      servletContextCache.put(targetRootFile, servletContext ) ;
    }catch (MalformedURLException ex) {
      GENELog.log(GENEConstance.GENE_CORE,GENELog.ERROR,0,"Could not get the ServletContext root path!",ex);
    }

  }


  public static FileResource getFileResource( String targetFileName )
  {
    if( targetFileName == null )
    {
      return null ;
    }
    if( servletContextCache == null || servletContextCache.size() == 0 )
    {
      return new FileSystemResource( targetFileName ) ;
    }
    targetFileName = targetFileName.replace('\\','/');
    Object[] pathArray = servletContextCache.keySet().toArray() ;
    for( int i=0 ; i < pathArray.length ; i++ )
    {
      String path = (String) pathArray[i] ;
      if( targetFileName.startsWith( path ))
      {
        // Cutting at length-1 keeps the leading slash: root "/app/" and target
        // "/app/WEB-INF/a.xml" give "/WEB-INF/a.xml", a path relative to the context.
        targetFileName = targetFileName.substring( path.length()-1 ) ;
        ServletContext servletContext = (ServletContext) servletContextCache.get( path ) ;
        return new ServletContextResource( servletContext , targetFileName ) ;
      }
    }
    return new FileSystemResource( targetFileName ) ;
  }

  public static FileResource getFileResource( File targetFile )
  {
    String targetFileName = targetFile.getAbsolutePath() ;
    return getFileResource( targetFileName ) ;
  }

}
