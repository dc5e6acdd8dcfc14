/*
 * Holds the shared string keys of the framework: component and setting names, XML tag and
 * attribute names that the parsers compare against element and attribute names, keys for context
 * and session values, and JMX domain names. The fields are static but not final, so assigning one
 * at run time changes the value every reader sees from then on. Values are compared by content, so
 * two constants with equal text match the same input.
 */
package com.aldarex.gene.core;

public class GENEConstance {
	
	public static String GENE_CORE = "Core";
	public static String GENE_DATA = "Data";
	public static String GENE_FORMAT = "Format";
	public static String GENE_COMP_FACTORY = "Factory";
	public static String GENE_MVC = "MVC";
	public static String GENE_PORTAL_MVC = "PORTAL_MVC";
	public static String GENE_MULTIPART = "MultiPart";
	public static String GENE_FLOW = "FLOW";
	public static String GENE_DATA_SOURCE = "DataSource";
	public static String GENE_TASKINFO = "TaskInfo";
	public static String GENE_COMM = "GENEComm";
	public static String GENE_TAGLIB = "TagLib";
	public static String GENE_ACTION = "empAction";
	public static String GENE_REVERSAL = "reversal";
	public static String GENE_TCPIP = "TCPIP";
	public static String GENE_SEARCH = "search";
	public static String GENE_JMX = "JMX";
	public static String GENE_FORMULA = "Formula";
	public static String GENE_WEBSERVICE = "GENEWebService";
	public static String GENE_DYN_PASSWORD = "DYNPASS";
	public static String GENE_SCHEDULE = "empSchedule";
	public static String GENE_TRANSACTION = "Transaction";	
	public static String GENE_JDBC = "GENEJDBC";
	public static String GENE_PROXY = "PROXY";
	public static String GENE_HTTPACCESS = "httpAccess";
	public static String GENE_TCPIPACCESS = "TCPIPAccess";
	public static String GENE_SESSION_MGR = "empSessionMgr";
	public static String GENE_SESSION = "_emp_Session";
	
	public static String GENE_TIME_CONSUMING = "GENE_TIME_CONSUMING"; 

	/**
	 * ATTR_CLASS and ATTR_IMPL_CLASS are XML attribute names, while INIT_METHOD and
	 * SET_ATTR_METHOD hold method names as text.
	 */
	public static String ATTR_CLASS = "class";
	public static String ATTR_IMPL_CLASS = "implClass";
	public static String INIT_METHOD = "initialize";
	public static String SET_ATTR_METHOD = "setAttributes";
	public static String ATTR_EXE_RESULT = "result"; 
	public static String ATTR_DATA_TYPE = "DataTypeDef";
	public static String ATTR_CONTENT_DIVID = "ContentDIVID";
	public static String ATTR_SESSION_MGR = "SessionMgr";
	public static String ATTR_SESSION = "SessionObj";
	public static String ATTR_QUERY_HITS = "queryHits";
	public static String ATTR_PORTLET_REQUEST = "PORTLET_REQUEST";
	public static String ATTR_PORTLET_RESPONSE = "PORTLET_RESPONSE";	
	public static String ATTR_ACTIONID = "_actionId";
	public static String ATTR_VERIFY_PIN = "verfyPin";
	public static String ATTR_DYN_PASS_ORDER = "DYN_PASS_TABLE";
	public static String ATTR_DPID_MAP = "_DPIDMAP";
	public static String ATTR_DPID_FIELD = "_DPID_FIELD";
	public static String ATTR_DPID = "_DPID";
	
	/**
	 * TRX_SVC_NAME, REVERSAL_CONTROLLER and ACCESS_MANAGER are component names and only match by
	 * exact, case-sensitive text.
	 */
	public static String TRX_SVC_NAME = "transactionManager";
	public static String REVERSAL_CONTROLLER = "reversalController";
	public static String ACCESS_MANAGER = "accessManager";

	/**
	 * Tag names for data, format and MVC elements; ServletContextParser maps TAG_KCOLL, TAG_ICOLL,
	 * TAG_FIELD and the TAG_SERVLET_ and TAG_WIZZARD_ names to implementation classes.
	 */
	public static String TAG_KCOLL = "kColl";
	public static String TAG_ICOLL = "iColl";
	public static String TAG_FIELD = "field";
	public static String TAG_FMT_DEF = "fmtDef";
	public static String TAG_FMT_RECORD = "record";
	/**
	 * TAG_FMT_ICOLL has the same value as TAG_ICOLL, so an iColl element matches both constants.
	 */
	public static String TAG_FMT_ICOLL = "iColl";
	public static String TAG_SERVLET_ACTION = "action";
	public static String TAG_SERVLET_JSP_VIEW = "jspView";
	public static String TAG_WIZZARD_JSP_VIEW = "jspWizzardView";
	public static String TAG_SERVLET_MODEL_UPDATOR = "modelUpdator";
	public static String TAG_SERVLET_REFFLOW = "refFlow";
	public static String TAG_TRANSITION = "transition";
	public static String TAG_REF_FMT = "refFormat";
	/**
	 * ServiceParser reads a refService element's refId attribute, while ServletContextParser reads
	 * a refBean element's id attribute.
	 */
	public static String TAG_REF_SVC = "refService";
	public static String TAG_REF_DATA = "refKColl";
	public static String TAG_REF_BEAN = "refBean";
	
	public static String ATTR_LOCALE = "locale";
	public static String ATTR_RESOURCE = "resource";
	public static String ATTR_CONTEXT = "context";
	public static String ATTR_SESSION_CONTEXT = "sessionContext";
	public static String ATTR_OPCONTEXT = "opContext";
	public static String ATTR_EXCEPTION = "exception";
	public static String ATTR_ROOTPATH = "rootPath";
	public static String ATTR_UPLOAD_STATUS = "UploadStatus";
	public static String ATTR_JOB_OBJ = "jobObj";
	
	public static String HOST_ACCESS_LIST = "_HostAccessList";
	public static String SERVLET_REQUEST = "_ServletRequest";
	public static String ERROR_MSG_KCOLL = "_InputErrorMsg";
	public static String ERROR_EXCEPTION_KCOLL = "_InputErrorException";
	public static String ATTR_FINAL_FLAG = "_isFinal";
	public static String GENE_SESSION_ID_LABEL = "GENE_SID";
	public static String GENE_FLOW_EXCEPTION_FIELD = "empFlow_Exception";
	public static String ATTR_FLOW_RETVALUE = "flowRetValue";
	public static String ATTR_FLOW_OUTPUT = "_Flow_Output";
	
	/**
	 * JMX_COMPONENT repeats the text of GENE_JMX, and JMX_DOMAIN_COMM that of GENE_COMM, so a
	 * lookup keyed by either name of a pair reaches the same entry.
	 */
	public static String JMX_COMPONENT = "JMX";
	public static String SESSION_ID = "sessionId";
	public static String SETTINGS_ROOT = "settingsRootPath";
	public static String JMX_DOMAIN_SYS = "GENESystem";
	public static String JMX_DOMAIN_DB = "GENEDB";
	public static String JMX_DOMAIN_COMM = "GENEComm";
	public static String JMX_DOMAIN_MBEAN = "GENEMBean";
	public static String JMX_DOMAIN_MCI = "GENEMCI";
	
	
}
