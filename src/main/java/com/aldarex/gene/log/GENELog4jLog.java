/*
 * Log implementation that writes through log4j and, when a JMX manager is present, also sends a
 * notification for entries at or above a notification level. init configures log4j from an XML or
 * properties resource and records category names. log adds each new component to that list, which
 * getAllComponentsLogLevel reads. Log levels are read and set on log4j loggers, while notification
 * levels, per-component overrides and the list of components never notified are kept in this
 * instance.
 */
package com.aldarex.gene.log;

import com.aldarex.gene.component.xml.FileResource;
import com.aldarex.gene.component.xml.FileResourceManager;
import com.aldarex.gene.component.xml.XMLDocumentLoader;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.jmx.support.GENEJMXManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GENELog4jLog implements Log {
	
	private String name = "GENELog4jLog";
	
	/**
	 * Kept as a name alongside notifyLevelInt; setNotifyLevel updates both.
	 */
	private String notifyLevel="ERROR";//通知的最低级别
	
	private int notifyLevelInt=GENELog.ERROR;
	
	/**
	 * Maps a component name to a notification level name, overriding notifyLevelInt for that
	 * component.
	 */
	private Map notifyLevelMap=new HashMap();
	
	// 在配置logger的时候忽略通知，默认是全部通知
	private List dontNotifyList = new ArrayList();
	
	/**
	 * 记住日志类别
	 */
	private List categories=new ArrayList();
	
	public static final String ROOT_LOGGER_NAME = "root";
	
	/**
	 * Passed to log4j as the caller boundary so location data points at the code that called
	 * GENELog, not at this class.
	 */
	private static String FQCN = GENELog.class.getName();

	/**
	 * 调用log4j进行日志输出
	 */
	public void log(String component, int type, int level, String message) {
		log(component,type,level,message,null);
	}

	/**
	 * 调用log4j进行日志输出
	 */
	public void log(String component, int type, int level, String message,
			Throwable exception) {
		//记录新出现的日志类别
		if(!categories.contains(component)){
			categories.add(component);
		}
		
		Logger logger = Logger.getLogger(component);

		// The notification is sent before the entry is written to log4j.
		sendNotify(component,type,level,message,exception);
		
		switch (type) {
		case 0:
			logger.log(FQCN,Level.DEBUG, message, exception);
			break;
		case 1:
			logger.log(FQCN,Level.TRACE, message, exception);
			break;
		case 2:
			logger.log(FQCN,Level.INFO, message, exception);
			break;
		case 3:
			logger.log(FQCN,Level.WARN, message, exception);
			break;
		case 4:
			logger.log(FQCN,Level.ERROR, message, exception);
			break;
		// Type 5 maps to FATAL; a type outside 0 to 5 writes nothing.
		case 5:
			logger.log(FQCN,Level.FATAL, message, exception);
			break;
		}
	}

	/**
	 * 调用log4j的初始化函数
	 */
	public void init(String logSettingFile) {
		FileResource resource=FileResourceManager.getFileResource(logSettingFile);
		
		InputStream in = null;
		try {
			in = resource.getInputStream();
			
			if (logSettingFile.endsWith(".xml")) {
				Log4jDOMConfigurator.configure(in);
				
				// 读取配置中的category名称
				XMLDocumentLoader xmlLoader=new XMLDocumentLoader();
				try{
					// Only direct children of the root named category are recorded. Any parse
					// failure ends the scan and keeps the names found so far. DOMConfigurator has
					// closed the first stream, so the file is read again.
					Document doc=xmlLoader.loadXMLDocument(in=resource.getInputStream());
					Element root=doc.getDocumentElement();
					NodeList children=root.getChildNodes();
					
					for(int i=0;i<children.getLength();i++){
						Node node=children.item(i);
						if("category".equals(node.getNodeName())){
							Node attrNode=node.getAttributes().getNamedItem("name");
							String category=attrNode.getNodeValue();
							categories.add(category);
						}			
					}
				}catch(Exception e){
					//忽略解析错误
				}
				
			} else {
				Properties property = new Properties();
				property.load(in);
				PropertyConfigurator.configure(property);
			}
		} catch (IOException e) {
			// When reached through GENELog.init this instance is already the registered
			// logInstance, so the error comes back through this class's log method.
			GENELog.log(GENEConstance.GENE_CORE, GENELog.ERROR,0,"Could not initialize log4j",e);
		}finally{
			if(in!=null){
				try{
					in.close();
				}catch(IOException e){
					
				}
			}
		}
	}

	public void setLogLevel(String level) {
		
		// Level.toLevel returns DEBUG for a name log4j does not recognise.
		Logger.getRootLogger().setLevel(Level.toLevel(level));
	}

	public String getLogLevel() {		
		return Logger.getRootLogger().getLevel().toString();
	}
	
	public String getComponentLogLevel(String component) {

		if(component==null||ROOT_LOGGER_NAME.equals(component)){
			return Logger.getRootLogger().getLevel().toString();
		}else{
			// A component without a level of its own logs at the one it inherits.
			return Logger.getLogger(component).getEffectiveLevel().toString();
		}
	}
	
	/**
	 * Null or "root" selects the root logger; any other name gets a logger from log4j, which
	 * creates it if it does not exist yet.
	 */
	public void setComponentLogLevel(String component,String level){

		if(component==null||ROOT_LOGGER_NAME.equals(component)){
			Logger.getRootLogger().setLevel(Level.toLevel(level));
		}else{
			Logger.getLogger(component).setLevel(Level.toLevel(level));
		}
	}
	
	private void sendNotify(String component,int type, int level,String message,Throwable e){
		//检查是否有GENEJMXManager
		if(GENEJMXManager.getInstance()==null){
			return;
		}
		
		//检查是否忽略通知
		if(dontNotifyList.contains(component)){
			return;
		}
		
		
		// 检查通知级别
		//默认的通知级别
		int notifyLevel=this.notifyLevelInt;
		// The override is a level name, and its index in typeInfo becomes the threshold. For
		// example an override of WARNING gives 3, so an INFO entry of type 2 is not notified. A
		// name not in typeInfo keeps the default.
		try{
			String cnl=(String)notifyLevelMap.get(component);
			if(cnl!=null){
				int value=Arrays.asList(GENELog.typeInfo).indexOf(cnl);
				if(value>=0)notifyLevel=value;
			}
		}catch(Exception ex){//出错，继续使用通用值
			
		}
		if(type<notifyLevel)
			return;
		StringBuffer buf = new StringBuffer();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		buf.append(fmt.format(Calendar.getInstance().getTime()));
		// The millisecond part follows the time zone directly with no separator.
		buf.append(System.currentTimeMillis() % 1000);  
		buf.append(" ");
		buf.append(component);
		buf.append(" ");
		buf.append(GENELog.typeInfo[type]);
		buf.append(" ");
		buf.append(message);
		
		// 发送日志通知消息       
		GENEJMXManager.sendLogNotification(this, name,GENELog.typeInfo[type], buf.toString(), e);	
	}

	public String getNotifyLevel() {
		return notifyLevel;
	}

	public void setNotifyLevel(String level) {
		notifyLevel = level;
		// An unrecognised name is still stored in notifyLevel but leaves notifyLevelInt unchanged,
		// so getNotifyLevel can disagree with the threshold in use.
		if ("DEBUG".equals(level)) {
			this.notifyLevelInt = GENELog.DEBUG;
		} else if ("TRACE".equals(level)) {
			this.notifyLevelInt = GENELog.TRACE;
		} else if ("INFO".equals(level)) {
			this.notifyLevelInt = GENELog.INFO;
		} else if ("WARNING".equals(level)) {
			this.notifyLevelInt = GENELog.WARNING;
		} else if ("ERROR".equals(level)) {
			this.notifyLevelInt = GENELog.ERROR;
		}
	}
	
	public String getComponentNotifyLevel(String component){
		if(notifyLevelMap.get(component)!=null){
			return (String)notifyLevelMap.get(component);
		}else{
			return notifyLevel;
		}
	}
	public void setComponentNotifyLevel(String component,String level){
		// Stored unchecked; a name not found in typeInfo is ignored when notifying.
		notifyLevelMap.put(component,level);
	}

	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public Map getAllComponentsLogLevel(){
		Map levelMap=new HashMap();
		Logger root = LogManager.getRootLogger();
		// getLevel gives only an explicitly set level, so a logger that inherits its level maps to
		// null here, unlike in getComponentLogLevel.
		levelMap.put(ROOT_LOGGER_NAME,root.getLevel()==null?null:root.getLevel().toString() );

		// Duplicate names in categories collapse into one map key.
		for(int i=0;i<categories.size();i++){
			String category=(String)categories.get(i);
			Logger logger=LogManager.getLogger(category);
			levelMap.put(logger.getName(),logger.getLevel()==null?null:logger.getLevel().toString());		
		}
		
		return levelMap;
	}

	public List getDontNotifyList() {
		return dontNotifyList;
	}

	public void setDontNotify(String category,boolean dontNotify) {
		if(category==null)
			return;
		
		if(dontNotify ){
			// A category added twice appears twice, and each remove call takes out only one
			// occurrence.
			dontNotifyList.add(category);
		}else{
			dontNotifyList.remove(category);
		}
	}
}
