/*
 * Builds, caches and manages flow objects, contexts and services from XML definition documents.
 * initializeComponentFactory must run first: it reads a settings document, loads the shared
 * context, service, data, format and operation documents from the settings file's directory,
 * parses the data type files and scans the flow directory for ".xml" names. getGENEFlow then finds
 * a flow in the shared operation document or in a per-flow file, parses it with FlowParser and
 * attaches a cloned context from getContext. The flow and context caches it fills are read by the
 * monitoring, access-switch, ranking and listing methods, and emptied by the reload methods.
 */
package com.aldarex.gene.component.factory;

import com.aldarex.gene.accesscontrol.AccessInfo;
import com.aldarex.gene.component.xml.ContextParser;
import com.aldarex.gene.component.xml.DataParser;
import com.aldarex.gene.component.xml.DataTypeDefParser;
import com.aldarex.gene.component.xml.DataTypeParser;
import com.aldarex.gene.component.xml.FileResource;
import com.aldarex.gene.component.xml.FileResourceManager;
import com.aldarex.gene.component.xml.FlowParser;
import com.aldarex.gene.component.xml.FormatParser;
import com.aldarex.gene.component.xml.GeneralComponentParser;
import com.aldarex.gene.component.xml.ServiceParser;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.datatype.GENEDataType;
import com.aldarex.gene.datatype.GENEDataTypeDef;
import com.aldarex.gene.flow.GENEBusinessLogic;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.gene.flow.Operation;
import com.aldarex.gene.format.FormatElement;
import com.aldarex.gene.jmx.support.GENEMBeanExportor;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.param.provider.ParamProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * GENEFlowComponentFactory 应用流程组件工厂。
 * <p>
 * 应用流程组件工厂继承组件工厂，用于解析组件定义，生成流程对象。
 * 
 */
public class GENEFlowComponentFactory extends ComponentFactory {

	/**流程缓存，以流程名为键。*/
	private volatile Map flowCache;

	/**环境缓存，以环境名为键。*/
	private volatile Map contextCache;
	
	/**服务缓存，以服务名为键。*/
	private Map serviceCache;
	
	/**业务数据共用定义。*/
	private Document commonDataDoc;
	/**服务定义。*/
	private Document commonServiceDoc;
	/**环境定义。*/
	private Document commonContextDoc;
	/**数据格式定义。*/
	private Document commonFormatDoc;
	/**业务流程共用定义。*/
	private Document commonFlowDoc;

	/**工厂是否关闭。*/
	private boolean isClosed = false;
	
	/*环境解析器。*/
	private ContextParser contextParser;
	/**数据解析器。*/
	private DataParser dataParser;
	/**服务解析器。*/
	private ServiceParser serviceParser;
	/**数据格式解析器。*/
	private FormatParser formatParser;
	/**流程解析器。*/
	private FlowParser flowParser;
	/**工厂配置。*/
	private KeyedCollection settings;
	
	/**数据类型Map，其键为数据类型记录的ID，为String；其值为GENEDataTypeDef对象。*/
	private Map dataTypeMap;
	
	/**数据类型定义Map，其键为数据定义的ID，为String；其值为GENEDataType对象。*/
	private Map dataTypeDefMap;
	
	/**根目录。*/
	private String rootPath;
	/**流程根目录。*/
	private String flowRootPath;
	
	/**根环境名称。*/
	private String rootContextName;

	/**根环境对象。*/
	private Context rootContext;
	
	/**流程监控参数。*/
	private boolean flowMonitorOpened = false;
	
	/**流程缓存参数。*/
	private boolean isBizCached = true;
	
	/**所有流程ID的列表。*/
	private List bizIds;

	/**停止的操作列表。*/
	private List stoppedOpList;
	
	/**共用流程列表。*/
	private List commonFlowList;
	/**
	 * 构造GENEFlowComponentFactory。
	 */
	public GENEFlowComponentFactory() {
		// Each parser is handed this factory through setComponentFactory before any parse call is
		// made on it.
		dataParser = new DataParser();
		dataParser.setComponentFactory(this);
		
		contextParser = new ContextParser();
		contextParser.setComponentFactory(this);
		
		serviceParser = new ServiceParser();
		serviceParser.setComponentFactory(this);

		formatParser = new FormatParser();
		formatParser.setComponentFactory(this);
		
		flowParser = new FlowParser();
		flowParser.setComponentFactory(this);
	}
	
	/**
	 * 得到数据类型定义信息，即所有的GENEDataType定义信息。
	 * @return Map 数据类型定义信息Map。
	 */
	public Map getDataTypeDefine() {
		// Holds GENEDataType values keyed by getId, as filled by parseDataTypeDefDocument; null
		// until initializeComponentFactory reaches that step.
		return dataTypeDefMap;
	}
	/**
	 * 初始化组件工厂，从指定配置文件路径加载配置文件定义的项目。
	 * @param name 组件工厂名称，不能为空。
	 * @param fileName 组件工厂配置文件路径，不能为空。
	 * @return ComponentFactory 返回组件工厂实例；初始化失败时返回null。
	 */
	public ComponentFactory initializeComponentFactory(String name, String fileName) {
		super.setName(name);
		super.setFileName(fileName);
		// The factory is registered under its name before anything is loaded; the same call runs
		// again at the end once loading succeeds.
		addComponentFactory(name,this);
		initializeParamProvider();
		// flowCache and contextCache are concurrent maps because getGENEFlow and getContext read
		// them outside the lock; new maps here mean a repeated initialization starts with empty
		// caches.
		flowCache = new ConcurrentHashMap();
		serviceCache = new HashMap();
		contextCache = new ConcurrentHashMap();
		
		GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"Initialize GENE Component factory from: "+fileName+"...",null);
		try{
			// Any failure while loading or parsing the settings element logs and returns null
			// before any other document is loaded.
			Document document = loadXMLDocument(fileName);
			Node settingsNode = findElementNode(document, "settings");
			settings = (KeyedCollection)dataParser.parseTheElement(document,settingsNode);
		}catch (Exception e){
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.ERROR,0,"ComponentFactory ["+name+"]failed to initialize from ["+fileName+"]!",e);
			return null;
		}
		try {
			// Optional: a missing or non-numeric value leaves the IndexedCollection limit as it
			// was; the int is widened to the long the setter takes.
			String iCollAlarmSizeStr = (String)settings.getDataValue("parameters.iCollAlarmSize");
			int iCollAlarmSize = Integer.parseInt(iCollAlarmSizeStr);
			this.setICollAlarmSize(iCollAlarmSize);
		} catch (Exception e) {}
		try {
			// Only the string "false", in any case, turns business caching off; a missing key or
			// any other value keeps the default of true.
			if("false".equalsIgnoreCase((String)settings.getDataValue("parameters.bizCache"))){
				isBizCached = false;
			}
		} catch (Exception e) {}
		
		rootPath = "";
		// Backslashes become slashes first so Windows paths split too; for "conf\gene\factory.xml"
		// the last '/' gives rootPath "conf/gene/", while a bare file name leaves rootPath "".
		fileName = fileName.replace('\\', '/');
		int idx = fileName.lastIndexOf('/');
		if (idx != -1) {
			rootPath = fileName.substring(0, idx + 1);
		}
		flowRootPath = rootPath;
		// flowRootPath stays equal to rootPath unless paths.operations is set; with "flows" and
		// rootPath "conf/gene/" it becomes "conf/gene/flows/".
		try {
			String flowPath = (String)settings.getDataValue("paths.operations");
			flowRootPath = rootPath + flowPath + "/";
		} catch (Exception e) {}
		
		try {
			// These required entries are read with getDataValue directly, so any exception ends
			// initialization with null, unlike the optional entries read through getSettingValue,
			// which turns an exception into null.
			String contextFileName = (String)settings.getDataValue("files.context");
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"loading context file ["+contextFileName+"]...",null);
			commonContextDoc = this.loadXMLDocument(rootPath+contextFileName);
			
			String serviceFileName = (String)settings.getDataValue("files.service");
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"loading service file ["+serviceFileName+"]...",null);
			// The service document has to be loaded here, before the paramProvider lookup below,
			// because getService(null, id) searches only commonServiceDoc.
			commonServiceDoc = this.loadXMLDocument(rootPath+serviceFileName);
			
			// The ParamProvider service named by parameters.paramProvider replaces the plain one
			// before the MBeans, whose externalized attributes take its stored values, are exported.
			String paramProviderId = getSettingValue("parameters.paramProvider");
			// With a null document getService caches the provider under its bare ID; a service of
			// another type fails the cast and aborts initialization.
			Object provider = paramProviderId == null ? null : getService(null, paramProviderId);
			if(provider != null)
				paramProvider = (ParamProvider)provider;
			
			String mbeanFileName = getSettingValue("files.mbean");
			// The MBean file is optional; loadMbeanDef logs its own failures, so they never stop
			// initialization.
			if(mbeanFileName != null){
				GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"loading mbean def file ["+mbeanFileName+"]...",null);
				this.loadMbeanDef(rootPath+mbeanFileName);
			}
			
			String dataFileName = (String)settings.getDataValue("files.data");
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"loading data file ["+dataFileName+"]...",null);
			commonDataDoc = this.loadXMLDocument(rootPath+dataFileName);
			
			String formatFileName = (String)settings.getDataValue("files.format");
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"loading format file ["+formatFileName+"]...",null);
			commonFormatDoc = this.loadXMLDocument(rootPath+formatFileName);
			
			String opertionFileName = (String)settings.getDataValue("files.operation");
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"loading operation file ["+opertionFileName+"]...",null);
			commonFlowDoc = this.loadXMLDocument(rootPath+opertionFileName);
			
			// rootContextName has to be set through setRootContextName before this method runs;
			// the root context is built through getContext, so it is a clone of the entry it also
			// places in contextCache.
			if(rootContextName != null){
				rootContext = this.getContext(null, rootContextName);
			}
			
			
			
			// The data type file is parsed before the data type definition file because
			// parseDataTypeDefDocument hands dataTypeMap to its parser.
			String dataTypeFileName = (String)settings.getDataValue("files.dataType");
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"loading DataType file ["+dataTypeFileName+"]...",null);
			this.parseDataTypeDocument(rootPath + dataTypeFileName);
			
			String dataTypeDefFileName = (String)settings.getDataValue("files.dataTypeDef");
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"loading DataType def file ["+dataTypeDefFileName+"]...",null);
			this.parseDataTypeDefDocument(rootPath + dataTypeDefFileName);
			
			// Collects the flow IDs found as ".xml" files under flowRootPath, used later by
			// loadAllBizs, getBizList and getBizCount.
			loadAllBizIds();
		}catch (Exception e){
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.ERROR,0,"ComponentFactory ["+name+"]failed to initialize from ["+fileName+"]!",e);
			return null;
		}
		addComponentFactory(name,this);
		return this;
	}
	
	/**
	 * 加载MBean定义。
	 * @param fileName String MBean定义文件路径名。
	 */
	private void loadMbeanDef(String fileName){
		try{
			// A separate factory with a general parser reads the MBean file; its "mbeans"
			// registration is removed right after, so only the exporter it produced is kept, and
			// that exporter exports this factory under its own name.
			ComponentFactory factory = new ComponentFactory();
			GeneralComponentParser parser = new GeneralComponentParser();
			factory.setComponentParser(parser);
			factory.initializeComponentFactory("mbeans",fileName);
			removeComponentFactory("mbeans");
			mbeanExportor = (GENEMBeanExportor)factory.getComponent(MBEAN_EXPORTOR);
			if(mbeanExportor != null){
				mbeanExportor.exportMBean(this.getName(), this,this.getName());
			}
		}catch(Exception e){
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.ERROR,0,"Failed to load MBean file: "+fileName,e);
		}
	}
	
	/**
	 * 解析数据类型的配置文档
	 * @param fileName 数据类型配置文件路径。
	 * @throws Exception 加载或解析文档失败。
	 */
	private void parseDataTypeDocument(String fileName) throws Exception {
		// A fresh map is made on each call; only element children are parsed, null results are
		// skipped and a repeated ID overwrites the earlier entry.
		DataTypeParser parser = new DataTypeParser();
		this.dataTypeMap = new HashMap();
		parser.setComponentFactory(this);
		Document document = loadXMLDocument(fileName);
		Element element = document.getDocumentElement();
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				GENEDataTypeDef dataTypeDef = (GENEDataTypeDef) parser.parseTheElement(document, aNode);
				if (dataTypeDef != null) {
					this.dataTypeMap.put(dataTypeDef.getId(), dataTypeDef);
				}
			}
		}
	}
	
	private void parseDataTypeDefDocument(String fileName) throws Exception {
		// Must run after parseDataTypeDocument, since its parser is given the dataTypeMap that
		// call built; the same skipping and overwrite rules apply.
		DataTypeDefParser parser = new DataTypeDefParser();
		this.dataTypeDefMap = new HashMap();
		parser.setDataTypeMap(dataTypeMap);
		parser.setComponentFactory(this);
		Document document = loadXMLDocument(fileName);
		Element element = document.getDocumentElement();
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				GENEDataType dataType = (GENEDataType) parser.parseTheElement(document, aNode);
				if (dataType != null) {
					this.dataTypeDefMap.put(dataType.getId(), dataType);
				}
			}
		}
	}
	
	/**
	 * 返回流程缓存Map。
	 * @return Map 流程缓存。
	 */
	public Map getFlowCache() {
		return flowCache;
	}

	/**
	 * 返回缓存中流程名称列表。
	 * @return ArrayList 所有缓存中的流程名称列表。
	 */
	public ArrayList getFlowNameListInCache(){
		// Returns null rather than an empty list when the cache is empty or not yet created.
		if (flowCache != null && !flowCache.isEmpty()){
			GENEFlow flow=null;
			ArrayList flowNameList = new ArrayList();
			Object[] names = flowCache.keySet().toArray();
			for(int i=0;i<names.length;i++){
				flow = (GENEFlow)flowCache.get(names[i]);
				// A business logic contributes one "biz.op" name per operation, e.g. "acct" with
				// "open" and "close" gives "acct.open" and "acct.close", and none if it has no
				// operations; a key removed after the snapshot yields null, which is not an
				// instance and so is added as a plain name.
				if (flow instanceof GENEBusinessLogic){
					Object[] opNames = ((GENEBusinessLogic)flow).getOperations().keySet().toArray();
					for(int j=0;j<opNames.length;j++){
						flowNameList.add(names[i]+"."+(String)opNames[j]);
					}
				}else{
					flowNameList.add(names[i]);
				}

			}
			return flowNameList;
		}
		return null;
	}

	/**
	 * 返回缓存中业务逻辑名称列表。
	 * @return ArrayList 所有缓存中业务逻辑名称列表。
	 */
	public ArrayList getBizNameInCache() {
		ArrayList list = null;
		// Lists only top-level cache keys, returning an empty list for an empty cache and null
		// only before the cache exists.
		if (flowCache != null){
			Object[] names = flowCache.keySet().toArray();
			list = new ArrayList();
			for(int i=0; i<names.length; i++){
				list.add(names[i]);
			}
			return list;
		}
		return null;
	}
	
	/**
	 * 加载所有流程。
	 */
	public void loadAllBizDef(){
		try{
			// Instantiates every flow named as a child of files.operations; a failure for one flow
			// is swallowed and the loop continues, and a missing files.operations entry makes the
			// method do nothing.
			KeyedCollection kColl = (KeyedCollection)settings.getDataElement("files.operations");
			for(int i=0;i<kColl.size();i++){
				try{
					String flowId = ((DataField)kColl.getDataElement(i)).getName();
					this.getGENEFlow(flowId);
				}catch(Exception ex){
				}
			}
		}catch(Exception e){
		}
	}
	/**
	 * 通过流程名生成一个GENEFlow对象。
	 * @param flowId String 流程的ID名称。
	 * @return GENEFlow 流程对象。
	 */
	public GENEFlow getGENEFlow(String flowId) throws Exception{
		// Lock-free read first, then a second check under the lock so two threads missing together
		// do not both parse the same flow; with caching off nothing is stored, so every call
		// parses afresh.
		GENEFlow flow = (GENEFlow)flowCache.get(flowId);
		if(flow != null){
			return flow;
		}
		synchronized(this){
			flow = (GENEFlow)flowCache.get(flowId);
			if(flow != null){
				return flow;
			}
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"Begin to instance GENEFlow ["+flowId+"]...",null);

			
			boolean isCommon = false;
			// The shared operation document is searched first, so a flow defined there shadows any
			// per-flow file of the same ID.
			Node node = super.findElementNode(commonFlowDoc, flowId);
			
			Document flowDocument = commonFlowDoc;
			
			if(node == null){
				String fileName = null;
				// The file name comes from files.operations.<id>; if reading it throws, "<id>.xml"
				// is used, e.g. "loan" loads flowRootPath + "loan.xml".
				try{
					fileName = (String)settings.getDataValue("files.operations."+flowId);
				}catch(Exception e){
					fileName = flowId+".xml";
				}
				GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"Instance GENEFlow ["+flowId+"] from file "+fileName);
				flowDocument = loadXMLDocument(flowRootPath+fileName);
				node = super.findElementNode(flowDocument, flowId);
			}else{
				isCommon = true;
			}
			
			if (node == null){
				throw new com.aldarex.gene.core.GENEException("GENEFlow named ["+flowId+"] not defined!");
			}
			flow = (GENEFlow)flowParser.parseTheElement(flowDocument,node);
			
			// The context is searched in the flow's own document before the shared context
			// document; a missing context name is only logged and the flow is still returned
			// without a context.
			String contextName = flow.getContextName();
			if(contextName != null){
				Context context = this.getContext(flowDocument, contextName);
				flow.setContext(context);
			}else{
				GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.ERROR,0,"contextName not set for GENEFlow ["+flowId+"] !");
			}
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"Instance GENEFlow ["+flowId+"] OK.",null);
			if(isBizCached){
				flowCache.put(flowId,flow);
			}
			// IDs of flows taken from the shared document are recorded so that getBizList can
			// leave them out.
			if(isCommon){
				if(commonFlowList == null){
					commonFlowList = new ArrayList();
				}
				commonFlowList.add(flowId);
			}
			// New flows take the factory's current monitor flag; flows already cached got it
			// through setFlowMonitorOpened.
			flow.setMonitorOpened(flowMonitorOpened);
		}
		
		return flow;
	}
	
	/**
	 * 通过名字得到一个环境，但不使用缓冲。
	 * @param document Document 如果不为null，则在此文档中查找环境定义（在共用定义之前查找）；否则只在共用文档中查找环境定义。
	 * @param contextId String 环境ID名称。
	 * @return com.aldarex.gene.core.Context 环境。
	 * @throws Exception 查找环境及初始化环境过程中发生异常。
	 */
	public Context getContextWithoutCache(Document document,String contextId) throws Exception {
		// Same lookup as getContext, but contextCache is neither read nor written and the parsed
		// object itself is returned, not a clone.
		synchronized(this){
			Context context = null;
			Node node = null;
			
			if(document != null){
				node = super.findElementNode(document, "context", contextId);
			}
			
			if (node == null) {
				node = super.findElementNode(commonContextDoc, "context", contextId);
			}
			if (node == null) {
				throw new com.aldarex.gene.core.GENEException("Context named [" + contextId + "] not defined!");
			}
			context = (Context) contextParser.parseTheElement(document, node);
			String pContextName = context.getParentContextName();
			// The parent is resolved through getContextNamed, which can call back into this method
			// for each ancestor; that nested entry into the same lock works because Java monitors
			// are reentrant.
			if (pContextName != null) {
				Context parent = this.getContextNamed(pContextName);
				context.chainedTo(parent);
			}
			return context;
		}
	
	}
	
	/**
	 * 通过名字得到一个环境。如果缓存中不存在，则生成一个具有指定名称（contextId）的环境对象并放入缓存；返回的总是缓存中环境对象的克隆。
	 * @param document Document 如果不为null，则在此文档中查找环境定义（在共用定义之前查找）；否则只在共用文档中查找环境定义。
	 * @param contextId String 环境ID名称。
	 * @return com.aldarex.gene.core.Context 环境。
	 * @throws Exception 查找环境及初始化环境过程中发生异常。
	 */
	public Context getContext(Document document,String contextId) throws Exception {
		// Every caller gets its own clone, so changes made to a returned context never reach the
		// cached one.
		Context context = (Context)contextCache.get(contextId);
		if(context != null){
			return (Context)context.clone();
		}
		Context clonedContext = null;
		synchronized(this){
			context = null;
			Node node = null;
			
			// The cache key is contextId alone, so the context first built for an ID, from
			// whichever document was passed then, is what later callers receive whatever document
			// they pass.
			if(document != null){
				node = super.findElementNode(document, "context", contextId);
			}
			
			if (node == null) {
				node = super.findElementNode(commonContextDoc, "context", contextId);
			}
			if (node == null) {
				throw new com.aldarex.gene.core.GENEException("Context named [" + contextId + "] not defined!");
			}
			context = (Context) contextParser.parseTheElement(document, node);
			String pContextName = context.getParentContextName();
			if (pContextName != null) {
				Context parent = this.getContextNamed(pContextName);
				context.chainedTo(parent);
			}
			contextCache.put(contextId,context);
			clonedContext = (Context)context.clone();
		}
		return clonedContext;
	}

	/**
	 * 通过名字得到一个环境。先在根环境中查找；找不到时不使用缓冲生成一个具有指定名称（contextId）的环境对象。
	 * @param contextId String 环境ID名称。
	 * @return com.aldarex.gene.core.Context 环境。
	 * @throws ObjectNotFoundException 没有找到指定名称的环境。
	 */
	public Context getContextNamed(String contextId) throws ObjectNotFoundException, Exception {
		Context aContext = null;
		// The root context is matched by name first, then asked for a descendant; only when both
		// fail is an uncached context built, which is how parents resolve while rootContext is
		// still null during initialization. contextId must not be null once a root context exists.
		if (rootContext != null) {
			if (contextId.equals(rootContext.getName())) {
				return rootContext;
			}
			aContext = rootContext.getContextNamed(contextId);
		}
		if (aContext == null) {
			aContext = this.getContextWithoutCache(null,contextId);
		}
		return aContext;
	}
	/**
	 * 返回工厂配置值。
	 * @param name String 配置项名称。
	 * @return String 配置值；不存在时返回null。
	 */
	public String getSettingValue(String name){
		try{
			// Any exception, including a non-String value or settings not yet loaded, becomes
			// null.
			return (String)settings.getDataValue(name);
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * 返回工厂配置元素。
	 * @param dataName String 配置项名称。
	 * @return DataElement 配置元素；不存在时返回null。
	 */
	public DataElement getSettingElement(String dataName){
		try{
			// As with getSettingValue, any exception becomes null.
			return settings.getDataElement(dataName);
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * 通过指定文档和指定ID得到服务对象。
	 * @param document Document 流程缺省文档。
	 * @param serviceId String 服务或动作ID。
	 * @return Object 服务或动作构造对象。
	 */
	public Object getService(Document document,String serviceId) throws Exception {

		
		Object service = null;
		Node node = null;
		String docId = "";

		// With a document, the cache key is "<docId>_<serviceId>", where docId is the id attribute
		// of the document's first child: id "loan" and service "db" give "loan_db", and a missing
		// id gives "_db".
		if(document != null){

			Node rootNode = document.getFirstChild();
			docId = super.getNodeAttributeValue("id", rootNode);
			if(docId == null){
				docId = "";
			}
			service = serviceCache.get(docId+"_"+serviceId);
			if (service != null) {
				return service;
			}
			
			synchronized(this){
				// A service absent from this document is not remembered as missing, so each later
				// call with that document searches it again under the lock before falling back to
				// the shared document.
				node = super.findElementNode(document, serviceId);
				if (node != null){
					service = serviceParser.parseTheElement(document, node);
					serviceCache.put(docId+"_"+serviceId, service);
					return service;
				}
				
			}
			
		}
		
		// Services from the shared document are cached under the bare ID, so one instance is
		// returned to every caller that reaches this point.
		service = serviceCache.get(serviceId);
		if (service != null) {
			return service;
		}
		
		synchronized(this){
			node = null;
			node = super.findElementNode(commonServiceDoc, serviceId);
			if (node == null) {
				throw new com.aldarex.gene.core.GENEException("Service named [" + serviceId + "] not defined!");
			}
			// The caller's document, which may be null, is passed to the parser even though the
			// node came from commonServiceDoc.
			service = serviceParser.parseTheElement(document, node);
			serviceCache.put(serviceId, service);
			return service;
		}

	}
		
	/**
	 * 通过指定文档和指定ID得到DataElement对象。
	 * @param document Document 流程缺省文档。
	 * @param dataId String 数据ID。
	 * @return DataElement 数据元素对象。
	 */
	public DataElement getDataElement(Document document,String dataId) throws Exception {
		// Nothing is cached here: each call parses a new DataElement, taking the caller's document
		// definition before the shared one.
		DataElement dataElement = null;
		Node node = null;
		if(document != null){
			node = super.findElementNode(document, dataId);
		}
		if (node == null){
			node = super.findElementNode(commonDataDoc, dataId);
		}
		if (node == null) {
			throw new com.aldarex.gene.core.GENEException("DataElement named [" + dataId + "] not defined!");
		}
		dataElement = (DataElement) dataParser.parseTheElement(document,node);
		return dataElement;
	}

	/**
	 * 通过指定文档和指定ID得到FormatElement对象。
	 * @param document Document 流程缺省文档。
	 * @param fmtId String 数据格式ID。
	 * @return FormatElement 格式元素。
	 */
	public FormatElement getFormatElement(Document document,String fmtId) throws Exception {
		// Like getDataElement, each call parses a new FormatElement, with the caller's document
		// searched before the shared format document.
		FormatElement formatElement = null;
		Node node = null;
		if(document != null){
			node = super.findElementNode(document, fmtId);
		}
		if (node == null){
			node = super.findElementNode(commonFormatDoc, fmtId);
		}
		if (node == null) {
			throw new com.aldarex.gene.core.GENEException("FormatElement named [" + fmtId + "] not defined!");
		}
		formatElement = (FormatElement) formatParser.parseTheElement(document,node);
		return formatElement;
	}
	
	/**
	 * 关闭工厂。
	 */
	public synchronized void close(){
		// Repeated calls return at once; closing unregisters the factory and terminates the root
		// context but leaves the flow, context and service caches as they are.
		if (isClosed){
			return;
		}
		removeComponentFactory(this.getName());
		if (rootContext != null) {
			rootContext.terminate();
		}
		rootContext = null;
		isClosed = true;
	}
	
	/**
	 * 判断工厂是否已经关闭。
	 * @return boolean 包含TRUE或FALSE。
	 */
	public boolean isClosed(){
		return isClosed;
	}
	/**
	 * 返回根环境名称。
	 * @return String 根环境名称。
	 */
	public String getRootContextName() {
		return rootContextName;
	}

	/**
	 * 设定根环境名称。
	 * @param rootContextName String 根环境名称。
	 */
	public void setRootContextName(String rootContextName){
		this.rootContextName = rootContextName;
	}

	/**
	 * 返回已经实例化流程的个数。
	 * @return int 已经实例化流程的个数。
	 */
	public int getInstancedFlowCount(){
		// Counts top-level cache entries, so a business logic with several operations counts once.
		return flowCache.size();
	}
	
	/**
	 * 重新加载流程。
	 * @param flowId String 流程名。
	 */
	public void reloadFlow(String flowId){
		GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"Required to reload EMMFlow "+flowId);
		// Only flows already cached are handled; the flow and the contextCache entry keyed by its
		// context name are evicted, and the next getGENEFlow rebuilds both.
		GENEFlow flow = (GENEFlow)flowCache.get(flowId);
		if(flow == null){
			return;
		}
		synchronized(this){
			contextCache.remove(flow.getContext().getName());
			flowCache.remove(flowId);
		}
	}
	
	/**
	 * 重新加载所有流程，清空流程缓存和环境缓存。
	 */
	public void reloadAllFlow(){
		GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"Required to reload all EMMFlow!");
		// New maps replace the old ones instead of clearing them; the fields are volatile so other
		// threads see the new maps, while callers holding the old maps keep using them. The
		// service cache and commonFlowList are left untouched.
		flowCache = new ConcurrentHashMap();
		contextCache  = new ConcurrentHashMap();
	}
	
	/**
	 * 返回指定流程的监控信息。
	 * @param flowId String 流程名称。
	 * @return AccessInfo 访问计数信息。
	 */
	public AccessInfo getFlowAccessInfo(String flowId){
		// Nothing is reported while monitoring is off, and only cached flows are consulted; no
		// flow is loaded here.
		if(!flowMonitorOpened){
			return null;
		}
		int idx = flowId.indexOf('.');
		if(idx == -1){
			GENEFlow flow = (GENEFlow)flowCache.get(flowId);
			if(flow == null){
				return null;
			}
			return flow.getAccessInfo();
		}
		
		// The ID is split at the first '.', so "acct.open" gives business "acct" and operation
		// "open", and "a.b.c" gives "a" and "b.c".
		String bizName = flowId.substring(0,idx);
		String opId = flowId.substring(idx+1);
		GENEFlow flow = (GENEFlow)flowCache.get(bizName);
		if(flow == null){
			return null;
		}
		if(flow instanceof GENEBusinessLogic){
			return ((GENEBusinessLogic)flow).getAccessInfo(opId);
			
		}else{
			return null;
		}
	}
	
	/**
	 * 返回流程监控参数开启参数。
	 * @return boolean 流程监控参数开启参数。
	 */
	public boolean isFlowMonitorOpened(){
		return flowMonitorOpened;
	}

	/**
	 * 设定流程监控参数开启参数。
	 * @param flowMonitorOpened boolean 流程监控参数开启参数。
	 */
	public void setFlowMonitorOpened(boolean flowMonitorOpened){
		// A call that would not change the flag returns early; otherwise the new value is pushed
		// to every flow now in the cache.
		if(this.flowMonitorOpened && flowMonitorOpened){
			return;
		}
		if(!this.flowMonitorOpened && !flowMonitorOpened){
			return;
		}
		this.flowMonitorOpened = flowMonitorOpened;
		Object[] keys = flowCache.keySet().toArray();
		for(int i=0;i<keys.length;i++){
			GENEFlow flow = (GENEFlow)flowCache.get(keys[i]);
			flow.setMonitorOpened(flowMonitorOpened);
		}
		
	}
	
	public void startFlowMonitor(String flowId){
		try{
			// getGENEFlow loads the flow if it is not cached, so this call can instantiate it; any
			// failure is swallowed, and the factory-wide flag is left as it is.
			GENEFlow flow = this.getGENEFlow(flowId);
			if(flow != null){
				flow.setMonitorOpened(true);
			}
		}catch(Exception e){
		}

	}
	
	public void stopFlowMonitor(String flowId){
		try{
			// Same pattern as startFlowMonitor, switching monitoring off for one flow only.
			GENEFlow flow = this.getGENEFlow(flowId);
			if(flow != null){
				flow.setMonitorOpened(false);
			}
		}catch(Exception e){
		}
	}

	
	public void startFlow(String flowId){
		try{
			// The flow may be loaded by this call; with business caching off getGENEFlow returns a
			// new object each time, so the change is not seen by later lookups. Failures are
			// swallowed.
			GENEFlow flow = this.getGENEFlow(flowId);
			if(flow != null){
				flow.setAccessable(true);
				GENELog.log(GENEConstance.GENE_JMX,GENELog.INFO,0,"Set flow "+flowId+"'s access to true!");
			}
		}catch(Exception e){
		}
	}
	
	public void stopFlow(String flowId){
		try{
			// Same as startFlow with access set to false; log entries for these switches go to the
			// JMX category.
			GENEFlow flow = this.getGENEFlow(flowId);
			if(flow != null){
				flow.setAccessable(false);
				GENELog.log(GENEConstance.GENE_JMX,GENELog.INFO,0,"Set flow "+flowId+"'s access to false!");
			}
		}catch(Exception e){
		}
	}
	
	public void setFlowAccessable(String flowId,boolean value){
		try{
			// General form of startFlow and stopFlow, taking the access value from the caller.
			GENEFlow flow = this.getGENEFlow(flowId);
			if(flow != null){
				flow.setAccessable(value);
				GENELog.log(GENEConstance.GENE_JMX,GENELog.INFO,0,"Set flow "+flowId+"'s access to "+value+"!");
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * 返回具有指定访问类型排序靠前FlowAccessInfo的信息集。
	 * @param accessType int 访问类型。
	 * @param count int 访问排序靠前的记录数。
	 * @return List FlowAccessInfo次序集。
	 */
	public List getTopAccessInfo(int accessType,int count){
		// A count of zero or less falls back to 10; the array size is the most entries the result
		// can hold.
		if(count <= 0){
			count = 10;
		}
		
		try{
			AccessInfo[] infos = new AccessInfo[count];
			Object[] flows = flowCache.values().toArray();
			for(int i=0;i<flows.length;i++){
				Object obj = flows[i];
				// Each operation of a business logic is ranked on its own, while a plain flow is
				// ranked by its own access info; entries without access info are skipped.
				if(obj instanceof GENEBusinessLogic){
					GENEBusinessLogic biz = (GENEBusinessLogic)obj;
					Collection operations = biz.getOperations().values();
					if(operations != null){
						Object[] objs = operations.toArray();
						for(int k=0;k<objs.length;k++){
							AccessInfo accessInfo = ((Operation)objs[k]).getAccessInfo();
							if(accessInfo != null){
								this.setTopInfo(infos,accessInfo, accessType);
							}
						}
					}
				}else{
					GENEFlow flow = (GENEFlow)obj;
					AccessInfo accessInfo = flow.getAccessInfo();
					if(accessInfo != null){
						this.setTopInfo(infos,accessInfo, accessType);
					}
				}
			}
			List infoList = new ArrayList();
			// Unused slots stay null and are dropped, so fewer than count entries come back when
			// fewer flows have access info; any exception logs and returns null.
			for(int i=0;i<infos.length;i++){
				if(infos[i] == null){
					continue;
				}
				infoList.add(infos[i]);
			}
			return infoList;
		}catch(Exception e){
			GENELog.log(GENEConstance.GENE_CORE, GENELog.ERROR, 0, "failed to get top flow info: ",e);
			return null;
		}
	}
	
	/**
	 * Keeps infos in descending order: with slots [9, 5, null] and new value 7, slot 1 is the
	 * first smaller value, so 5 shifts to slot 2 and 7 goes to slot 1, giving [9, 7, 5]. In a full
	 * array the last entry drops off; an equal value does not displace and lands after existing
	 * ones, or is discarded if no slot is free.
	 */
	private void setTopInfo(AccessInfo[] infos,AccessInfo accessInfo,int accessType){
		int value = accessInfo.getAccessValueOf(accessType);
		for(int i=0;i<infos.length;i++){
			AccessInfo info = infos[i];
			// An empty slot is reached only after every earlier entry compared greater or equal,
			// so filling it keeps the order.
			if(info == null){
				infos[i] = accessInfo;
				return;
			}
			int infoValue = info.getAccessValueOf(accessType);
			if(infoValue < value){
				for(int k=infos.length-1;k>i;k--){
					infos[k] = infos[k-1];
				}
				infos[i] = accessInfo;
				return;
			}
		}
	}
	
	/**
	 * 通过指定文档和指定ID得到服务或动作定义元素节点。
	 * @param document Document 流程缺省文档。
	 * @param serviceId String 服务或动作ID。
	 * @return Node 服务或动作定义元素节点。
	 */
	public Node findServiceElementNode(Document document,String serviceId) {
		Node node = null;
		
		// A definition in the given document shadows one of the same ID in the shared service
		// document.
		node = super.findElementNode(document, serviceId);
		if (node != null){
			return node;
		}
		node = super.findElementNode(commonServiceDoc, serviceId);
		return node;
	}

	/**
	 * Same shadowing as findServiceElementNode, but the fallback is the shared operation document
	 * rather than the service document.
	 */
	public Node findActionElementNode(Document document,String actionId) {
		Node node = null;
		
		node = super.findElementNode(document, actionId);
		if (node != null){
			return node;
		}
		node = super.findElementNode(commonFlowDoc, actionId);
		return node;
	}
	/**
	 * 返回工厂的根目录名称。
	 * @return String 工厂的根目录名称。
	 */
	public String getRootPath() {
		return rootPath;
	}

	/**
	 * Every name ending in ".xml" under flowRootPath becomes an ID by dropping the last four
	 * characters, e.g. "loan.xml" gives "loan"; the match is case-sensitive, and a path that is
	 * not a directory leaves the list empty.
	 */
	private void loadAllBizIds(){
		bizIds = new ArrayList();
		File flowRootDir = new File(flowRootPath);

		FileResource flowRootResource = FileResourceManager.getFileResource(flowRootDir);
		if(flowRootResource.isDirectory()){
			FileResource[] files = flowRootResource.listResource();
			for(int i=0;i<files.length;i++){
				FileResource resource = files[i];
				String fileName = resource.getName();
				if(fileName.endsWith(".xml")){
					String bizId = fileName.substring(0,fileName.length()-4);
					bizIds.add(bizId);
				}
			}
		}
	}

	/**
	 * Unlike getGENEFlow, the flow is cached whatever isBizCached says, and a missing context name
	 * throws instead of only being logged.
	 */
	private void loadBizFromDocument(String bizId,Document flowDocument,Node node) throws Exception{
		
		GENEFlow flow = (GENEFlow)flowParser.parseTheElement(flowDocument,node);
		String contextName = flow.getContextName();
		if(contextName != null){
			Context context = this.getContext(flowDocument, contextName);
			flow.setContext(context);
		
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"Instance GENEFlow ["+bizId+"] OK.",null);
			flowCache.put(bizId,flow);
			flow.setMonitorOpened(flowMonitorOpened);
		}else{
			throw new GENEException("contextName not set for GENEFlow ["+bizId+"] !");
		}
	}
	
	/**
	 * Only IDs not yet cached are loaded, always from "<id>.xml" under flowRootPath, without
	 * consulting files.operations or the shared operation document; each failure is logged and the
	 * loop goes on.
	 */
	public void loadAllBizs(){
		if(bizIds == null){
			return;
		}
		
		for(int i=0;i<bizIds.size();i++){
			String bizId = (String)bizIds.get(i);
			if(flowCache.containsKey(bizId)){
				continue;
			}
			try{
				String fileName = bizId+".xml";
				GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"Instance GENEFlow ["+bizId+"] from file "+fileName);
				Document flowDocument = loadXMLDocument(flowRootPath+fileName);
				Node node = super.findElementNode(flowDocument, bizId);
				
				if (node == null){
					throw new com.aldarex.gene.core.GENEException("GENEFlow named ["+bizId+"] not defined!");
				}
				
				this.loadBizFromDocument(bizId, flowDocument, node);
			}catch(Exception e){
				GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.ERROR,0,"Instance GENEFlow ["+bizId+"] failed.",e);
			}
		}
	}
	
	public void reloadBiz(String bizId){
		GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"Required to reload biz "+bizId);
		// The old flow and its context are evicted first, so if the rebuild below fails the ID is
		// left uncached; an ID that was not cached is still loaded.
		GENEFlow biz = (GENEFlow)flowCache.get(bizId);
		if(biz != null){
			synchronized(this){
				contextCache.remove(biz.getContext().getName());
				flowCache.remove(bizId);
			}
		}
		
		try{
			String fileName = bizId+".xml";
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.INFO,0,"Instance GENEFlow ["+bizId+"] from file "+fileName);
			Document flowDocument = loadXMLDocument(flowRootPath+fileName);
			Node node = super.findElementNode(flowDocument, bizId);
			
			if (node == null){
				throw new com.aldarex.gene.core.GENEException("GENEFlow named ["+bizId+"] not defined!");
			}
			
			this.loadBizFromDocument(bizId, flowDocument, node);
		}catch(Exception e){
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.ERROR,0,"Instance GENEFlow ["+bizId+"] failed.",e);
		}		
	}
	
	public List getBizList(){
		// Cached flows come first with id, label and desc, leaving out those taken from the shared
		// document; IDs found on disk but not yet cached follow with only an id.
		List bizList = new ArrayList();
		Iterator it = flowCache.entrySet().iterator();
		GENEFlow biz = null;
		String bizId = null;
		Map aMap = null;
		while(it.hasNext()){
			Map.Entry entry = (Map.Entry)it.next();
			bizId = (String)entry.getKey();
			if(commonFlowList != null && commonFlowList.contains(bizId)){
				continue;
			}
			biz = (GENEFlow)entry.getValue();

			aMap = new HashMap();
			aMap.put("id", bizId);
			aMap.put("label", biz.getLabel());
			aMap.put("desc", biz.getDesc());
			bizList.add(aMap);
		}
		if(bizIds != null){
			for(int i=0;i<bizIds.size();i++){
				bizId = (String)bizIds.get(i);
				if(!flowCache.containsKey(bizId)){
					aMap = new HashMap();
					aMap.put("id", bizId);
					bizList.add(aMap);
				}
			}
		}

		return bizList;
	}
	
	/**
	 * This count includes flows from the shared document, which getBizList leaves out, plus disk
	 * IDs not yet cached.
	 */
	public int getBizCount(){
		int count = 0;
		Iterator it = flowCache.entrySet().iterator();
		while(it.hasNext()){
			it.next();
			count++;
		}
		if(bizIds != null){
			for(int i=0;i<bizIds.size();i++){
				String bizId = (String)bizIds.get(i);
				if(!flowCache.containsKey(bizId)){
					count++;
				}
			}
		}
		return count;
	}
	
	public List getOpList(String bizId){
		// The flow may be loaded by this call; a flow that is not a business logic gives an empty
		// list, and a failure is logged and yields whatever was collected.
		List opList = new ArrayList();
		try{
			GENEFlow biz = this.getGENEFlow(bizId);
			if(biz instanceof GENEBusinessLogic){
				Map opMap = ((GENEBusinessLogic)biz).getOperations();
				Iterator it = opMap.keySet().iterator();
				while(it.hasNext()){
					String opId = (String)it.next();
					opList.add(opId);
				}
			}
		}catch(Exception e){
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.ERROR,0,"Get Operation List for biz ["+bizId+"] failed.",e);
		}
		return opList;
	}

	/**
	 * Entries are "biz.op" IDs split at the first '.'; an empty map is added for an entry without
	 * a dot, a flow that fails to load or an unknown operation, while a loaded flow that is not a
	 * business logic adds nothing.
	 */
	public List getOpInfoList(List opList){
		List opInfoList = new ArrayList();
		try{
			for(int i=0;i<opList.size();i++){
				String opFullId = (String)opList.get(i);
				int idx = opFullId.indexOf(".");
				if(idx != -1){
					String bizId = opFullId.substring(0,idx);
					String opId = opFullId.substring(idx+1);
					GENEFlow biz = null;
					try{
						biz = this.getGENEFlow(bizId);
					}catch(Exception e){
						
					}
					if(biz == null){
						opInfoList.add(new HashMap());
					}else if(biz instanceof GENEBusinessLogic){
						Operation op = (Operation)((GENEBusinessLogic)biz).getOperations().get(opId);
						if(op != null){
							Map aMap = new HashMap();
							aMap.put("id", opFullId);
							aMap.put("label", op.getLabel());
							aMap.put("desc", op.getDesc());
							// Access is stored as the string "true" or "false", not as a Boolean.
							aMap.put("accessable", ""+op.isAccessable());
							opInfoList.add(aMap);
						}else{
							opInfoList.add(new HashMap());
						}
					}
				}else{
					opInfoList.add(new HashMap());
				}
			}
		}catch(Exception e){
			GENELog.log(GENEConstance.GENE_COMP_FACTORY,GENELog.ERROR,0,"Get Operation Info List failed.",e);
		}
		return opInfoList;
	}
	
	public Map getFlowAccessInfoMap(String flowId){
		
		// Null when monitoring is off or the flow or operation is not found in the cache.
		AccessInfo accessInfo = this.getFlowAccessInfo(flowId);
		if(accessInfo == null){
			return null;
		}
		return accessInfo.getMap();
	}
	
	public void startOp(String bizId,String opId) throws Exception{
		// Exceptions reach the caller here, unlike startFlow, and a flow that is not a business
		// logic fails the cast; an unknown operation ID changes nothing.
		GENEBusinessLogic biz = (GENEBusinessLogic)this.getGENEFlow(bizId);
		if(biz != null){
			Operation op = (Operation)biz.getOperations().get(opId);
			if(op != null){
				op.setAccessable(true);
				String opFullId = bizId+"."+opId;
				// Removing the "biz.op" ID keeps stoppedOpList limited to operations stopped
				// through stopOp.
				if(stoppedOpList != null && stoppedOpList.contains(opFullId)){
					stoppedOpList.remove(opFullId);
				}
				GENELog.log(GENEConstance.GENE_JMX,GENELog.INFO,0,"Set operation "+bizId+"."+opId+"'s access to true!");
			}
		}
	}
	
	public void stopOp(String bizId,String opId) throws Exception{
		GENEBusinessLogic biz = (GENEBusinessLogic)this.getGENEFlow(bizId);
		if(biz != null){
			Operation op = (Operation)biz.getOperations().get(opId);
			if(op != null){
				op.setAccessable(false);
				String opFullId = bizId+"."+opId;
				// The list is created on first use and each "biz.op" ID is added at most once.
				if(stoppedOpList == null){
					stoppedOpList = new ArrayList();
				}
				if(!stoppedOpList.contains(opFullId)){
					stoppedOpList.add(opFullId);
				}
				GENELog.log(GENEConstance.GENE_JMX,GENELog.INFO,0,"Set operation "+bizId+"."+opId+"'s access to false!");
			}
		}
	}
	
	public int getStoppedOpCount(){
		if(stoppedOpList == null){
			return 0;
		}
		return stoppedOpList.size();
	}
	
	/**
	 * Returns the live list, creating it if absent, so changes made by the caller affect later
	 * counts.
	 */
	public List getStoppedOpList(){
		if(stoppedOpList == null){
			stoppedOpList = new ArrayList();
		}
		return stoppedOpList;
	}
	
	public List getTopAccessInfoMap(int accessType,int count){
		// Converts each ranked AccessInfo to its map form, keeping the ranking order.
		List topInfoList = this.getTopAccessInfo(accessType, count);
		List topInfoMapList = new ArrayList();
		for(int i=0;i<topInfoList.size();i++){
			AccessInfo info = (AccessInfo)topInfoList.get(i);
			topInfoMapList.add(info.getMap());
		}
		return topInfoMapList;
	}
	
	public int getContextCount(){
		try{
			// The root context's own count plus one for the root itself; any exception, such as no
			// root context name being set, logs and returns -1.
			Context rootContext = getContextNamed(this.getRootContextName());
			return rootContext.getContextCount()+1; 
		}catch(Exception e){
			GENELog.log(GENEConstance.GENE_COMP_FACTORY, GENELog.ERROR, 0, "Get Context Count failed.",e);
			return -1;
		}
	}
	
	
	/**
	 * The limit is set through a static method of IndexedCollection, so it is a class-level
	 * setting rather than one per factory.
	 */
	public void setICollAlarmSize(long size){
		IndexedCollection.setUniLimitSize(size);
	}
	
	public long getICollAlarmSize(){
		return IndexedCollection.getUniLimitSize();
	}
}
