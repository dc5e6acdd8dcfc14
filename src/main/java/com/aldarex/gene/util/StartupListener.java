/*
 * When the servlet context starts, resolves a settings root directory and then sets up, in order,
 * time recording, logging, JMX, a flow component factory, external language resources and function
 * definitions, and finally runs an optional initializer class with the factory. Later steps build
 * their file paths by appending names to the root path, which always ends with a slash. The
 * factory is kept in a field so contextDestroyed can close it, together with the JMX manager. Most
 * steps catch their own failures and log or ignore them, so one bad setting does not stop the
 * steps after it.
 */
package com.aldarex.gene.util;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.component.xml.FileResourceManager;
import com.aldarex.gene.component.xml.GeneralComponentParser;
import com.aldarex.gene.component.xml.XMLDocumentLoader;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.jmx.support.GENEJMXManager;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.timerecorder.GENETimerRecorder;
import com.aldarex.gene.timerecorder.TimeRecorderIF;
import com.aldarex.gene.web.jsptags.ResourceDefine;
import com.aldarex.gene.web.servlet.Initializer;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Startup listener class used to initialize gene context
 *
 */
public class StartupListener implements ServletContextListener {
	/**
	 * Stays null unless both the factoryName and iniFile parameters are set; it is then passed to
	 * the initializer class and closed on shutdown.
	 */
	private GENEFlowComponentFactory defaultFactory;

	public StartupListener() {
	}
	public void contextInitialized(ServletContextEvent event) {
		ServletContext context = event.getServletContext();
		// A settingsRoot that starts with "./" is mapped through getRealPath; any other non-null
		// value is used as given, and a missing one falls back to the web app root.
		String rootPath = context.getInitParameter("settingsRoot");
		if (rootPath != null && rootPath.startsWith("./"))
			rootPath = context.getRealPath(rootPath);
		if (rootPath == null){
			rootPath = context.getRealPath("/");
		}
		// getRealPath can return null, for example when the app is not deployed as an unpacked
		// directory; the file part of the root resource URL is then used, and the context is
		// registered with FileResourceManager.
		if (rootPath == null)
			try {
				rootPath = context.getResource("/").getFile();
				FileResourceManager.addServletContext(context);
			} catch (MalformedURLException e) {
				context.log("Could not get the root path!", e);
				return;
			}
		// Backslashes become slashes and a trailing slash is added, so "C:\app\conf" becomes
		// "C:/app/conf/" and file names can be appended directly.
		rootPath = rootPath.replace('\\', '/');
		if (!rootPath.endsWith("/"))
			rootPath = rootPath + "/";
		String timeRecorderImplClass = context.getInitParameter("timeRecorderImplClass");
		// Any failure, including a missing timeRecorderImplClass (Class.forName(null) throws), is
		// swallowed and leaves time recording unchanged.
		try{
			        TimeRecorderIF timerRecorderImpl = (TimeRecorderIF)Class.forName(timeRecorderImplClass).newInstance();
			        GENETimerRecorder.setTimeRecorderIF(timerRecorderImpl);
		            if(timerRecorderImpl != null)GENETimerRecorder.setEnable(true);	
		}catch(Exception e){
			
		}
		String logImplClass = context.getInitParameter("logImplClass");
		String logSettingFile = context.getInitParameter("logSettingFile");
		System.setProperty("ROOTPATH", rootPath);
		if (logSettingFile != null)
			try {
				// This message is written before GENELog.init, so it goes through whatever logger
				// is in place at that point.
				GENELog.log(GENEConstance.GENE_CORE, GENELog.INFO, 0, "Initialize emp log from:" + rootPath + logSettingFile);
				GENELog.init(logImplClass, rootPath + logSettingFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		String appendUniqId = context.getInitParameter("appendUniqLogId");
		String uniqIdLen = context.getInitParameter("uniqLogIdLen");
		try {
			// Only the exact string "true" enables unique ids; a non-numeric uniqIdLen throws
			// NumberFormatException, which is ignored and leaves the length unchanged.
			if ("true".equals(appendUniqId))GENELog.appendUniqId = true;
			if(uniqIdLen != null) GENELog.uniqIdLen = Integer.parseInt(uniqIdLen);
		} catch (Exception e) {
		}
		String jmxContextFile = context.getInitParameter("JMXContextFile");
		if (jmxContextFile != null)
			GENEJMXManager.initializeFrom(rootPath + jmxContextFile);
		String factoryName = context.getInitParameter("factoryName");
		String empIniFileName = context.getInitParameter("iniFile");
		String rootContextName = context.getInitParameter("rootContextName");
		String loadAllBizs = context.getInitParameter("loadAllBizs");
		String loadBizDef = context.getInitParameter("loadBizDef");
		String logMBeanId = context.getInitParameter("logMBeanId");
		if (factoryName != null && empIniFileName != null) {
			defaultFactory = new GENEFlowComponentFactory();
			GENELog.log(GENEConstance.GENE_CORE, GENELog.INFO, 0, "Initialize GENE Flow Context from " + empIniFileName);
			defaultFactory.setName(factoryName);
			defaultFactory.setRootContextName(rootContextName);
			defaultFactory.initializeComponentFactory(factoryName, rootPath + empIniFileName);
			if (logMBeanId != null) {
				defaultFactory.exportMBean(GENELog.getLogInstance(), logMBeanId);
				GENELog.getLogInstance().setName(logMBeanId);
			}
			if ("true".equals(loadAllBizs))
				defaultFactory.loadAllBizs();
			if ("true".equals(loadBizDef))
				defaultFactory.loadAllBizDef();
			// The returned context is discarded; a failure here is only written to the error log.
			try {
				defaultFactory.getContextNamed(rootContextName);
			} catch (Exception e) {
				GENELog.log(GENEConstance.GENE_CORE, GENELog.ERROR, 0, "StartupListener Failed to get rootContext!",e);
			}
		}
		String resourceFileName = context.getInitParameter("resourceFileName");
		if(resourceFileName != null){
			// The map is keyed by resource id and published as the "resources" context attribute;
			// it can be empty or partial if loading fails.
			Map resources = this.initializeExternResource(rootPath + "/" + resourceFileName);
			context.setAttribute("resources",resources);
		}
		String functionFileName = context.getInitParameter("functionFileName");
		// Runs whether or not functionFileName is set; initializeFunctionDef catches any load
		// failure and logs it.
		initializeFunctionDef(rootPath + "/" + functionFileName);
		String initClassName = context.getInitParameter("initClass");
		if(initClassName != null){
			try{
				((Initializer)Class.forName(initClassName).newInstance()).initialize(defaultFactory);
			}catch(Exception e){
				GENELog.log(GENEConstance.GENE_CORE, GENELog.ERROR, 0, "StartupListener Failed to call initClass!",e);	
			}
	}
	}
	/**
	 * Loads the file into a local ComponentFactory that uses a GeneralComponentParser, registered
	 * as "functions". It then removes that name from the ComponentFactory registry and fetches the
	 * "Functions" component from the local factory.
	 */
	private void initializeFunctionDef(String fileName){
		GENELog.log(GENEConstance.GENE_CORE, GENELog.INFO, 0, "Initialize Function define from " + fileName + " ...");
		try{
		   ComponentFactory factory = new ComponentFactory();
		   GeneralComponentParser parser = new GeneralComponentParser();
		   factory.setComponentParser(parser);
		   factory.initializeComponentFactory("functions",fileName);
		   ComponentFactory.removeComponentFactory("functions");
		   factory.getComponent("Functions");
		   GENELog.log(GENEConstance.GENE_CORE, GENELog.INFO, 0, "Initialize Function define from " + fileName + " OK!");
		}catch(Exception e){
			GENELog.log(GENEConstance.GENE_CORE, GENELog.ERROR, 0, "Initialize Function define from " + fileName + " failed.",e);	
		}			
	}
	/**
	 * Reads root children named resource, each with an id and resourceValue children whose id is
	 * the language and whose first child holds the text. For example, <resource
	 * id="ok"><resourceValue id="en">OK</resourceValue></resource> maps "ok" to en → OK. A
	 * resource is put in the map before its values are read, so a malformed one is logged but
	 * stays in the map with whatever values came before the error.
	 */
	private Map initializeExternResource(String fileName) {
		Map resources = null;
		GENELog.log(GENEConstance.GENE_CORE, GENELog.INFO, 0, "Initialize external resource from " + fileName + " ...");
		try{
			resources = new HashMap();
			XMLDocumentLoader loader = new XMLDocumentLoader();
			Document document = loader.loadXMLDocument(fileName);
			Element element = document.getDocumentElement();
			NodeList nodeList = element.getChildNodes();
			for(int i = 0; i < nodeList.getLength(); i++){
				Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE && "resource".equals(node.getNodeName())) {
	               try{
	            	String resourceId = node.getAttributes().getNamedItem("id").getNodeValue();
	            	ResourceDefine res = new ResourceDefine();
	            	res.setResourceId(resourceId);
	            	resources.put(resourceId, res);
					NodeList childs = node.getChildNodes();
					for(int k=0; k<childs.getLength(); k++){
						Node childNode = childs.item(k);
						if(childNode.getNodeType() == Node.ELEMENT_NODE && "resourceValue".equals(childNode.getNodeName())){
							String language = childNode.getAttributes().getNamedItem("id").getNodeValue();
							String value = childNode.getFirstChild().getNodeValue();
							res.addResource(language, value);
						}
	            	}
	               }catch(Exception e){
	            	   GENELog.log(GENEConstance.GENE_CORE, GENELog.ERROR, 0,"Some thing wrong with externalresource file: " + fileName + " of " + node);
	               }
				}
			}
			GENELog.log(GENEConstance.GENE_CORE, GENELog.INFO, 0, "Initialize external resource from " + fileName + " OK!");
		}catch(Exception e){
			GENELog.log(GENEConstance.GENE_CORE, GENELog.ERROR, 0, "Initialize external resource from " + fileName + " failed.",e);	
		}				
		return resources;
	}
	/**
	 * Closes the factory only if startup created it, then closes the JMX manager if an instance
	 * exists.
	 */
	public void contextDestroyed(ServletContextEvent event) {
		if (defaultFactory != null)
			defaultFactory.close();
		if (GENEJMXManager.getInstance() != null)
			GENEJMXManager.getInstance().close();
	}
}
