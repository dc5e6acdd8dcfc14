/*
 * Builds one JMX manager from a component-factory context file, then starts an MBean server, finds
 * or creates an RMI registry, and starts the configured protocol adaptors and connector servers,
 * in that order. The registry, connector and adaptor settings must be set before initialize, which
 * reads them once. Managed objects are exported as RequiredModelMBeans whose attributes and
 * operations are found by reflection from configured bean info, and sub-objects are registered
 * recursively under a quoted parent key. Registered model MBeans are kept by bean id so the static
 * send methods can emit notifications through them. close stops connector servers, unregisters the
 * MBeans, releases the server and unexports a registry it created.
 */
package com.aldarex.gene.jmx.support;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.component.xml.ComponentParser;
import com.aldarex.gene.component.xml.GeneralComponentParser;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.jmxv10.comm.CommunicatorServer;
import com.aldarex.gene.jmxv10.comm.RmiConnectorServer;
import com.aldarex.gene.log.GENELog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Descriptor;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.management.modelmbean.RequiredModelMBean;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class GENEJMXManager {

	/**
	 * Set only by initializeFrom; while it is null the static send methods return without sending.
	 */
	private static GENEJMXManager instance = null;
	/**
	 * Shared source of notification sequence numbers; getAndIncrement gives each notification a
	 * distinct number, one higher than the previous one.
	 */
	private static AtomicLong sequenceNo = new AtomicLong(2010);

	/**
	 * Keyed by GENEMBeanInfo id and holding the RequiredModelMBean; a later registration with the
	 * same id replaces the earlier entry.
	 */
	private Map beans = new HashMap(); //record all registed beans.

	/**
	 * Filled by addAdaptorInfo and addConnectorInfo and walked once by initialize, so entries
	 * added afterwards are never started.
	 */
	private List adaptorInfoList = new ArrayList();
	private List connectorInfoList = new ArrayList();

	/**
	 * Optional; when null no registry is looked up or created and connector service URLs get no
	 * suffix.
	 */
	private RegistryInfo registryInfo;
	/**
	 * Every MBean is registered here; it is also what getMBeanServer returns.
	 */
	private MBeanServer mbeanServer;
	/**
	 * Starts equal to mbeanServer but is replaced by a connector's server when that connector asks
	 * for it; it is only read to look up a parent MBean's registered name.
	 */
	private MBeanServer realMBeanServer;
	private Registry registry = null;
	/**
	 * True only when this manager created the registry, so close unexports only a registry it
	 * made.
	 */
	private boolean isCreatedRegistry = false;

	/**
	 * sn numbers MBean server names and mbeanIdSn numbers generated bean names; each counter has
	 * its own lock so concurrent callers never get the same number.
	 */
	static Object synObj = new Object();
	static int sn = 0;
	static Object mbeanIdSynObj = new Object();
	static int mbeanIdSn = 0;

	public static final String DEFAULT_DOMAIN = "com.aldarex.gene";
	/**
	 * Prefixed to the caller's type in every notification sent, e.g. type alarm becomes emp_alarm.
	 */
	public static final String NOTIFY_TYPE_PREFIX = "emp_";
	
	/**
	 * Created in initialize; passed as the attribute change listener for beans with externalized
	 * attributes.
	 */
	private PersistentManager pm;

	/**
	 * Returns null until initializeFrom has obtained a root component.
	 */
	public static GENEJMXManager getInstance() {
		return instance;
	}

	/**
	 * Parses contextFile with a GeneralComponentParser under the factory name JMXManager and
	 * publishes the root component as the singleton. If getting or casting the root throws, the
	 * error is logged and instance keeps its previous value; the OK message is logged either way.
	 */
	public static void initializeFrom(String contextFile) {

		GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
				"Initialize the GENE JMX Manager from:" + contextFile);
		ComponentFactory factory = new ComponentFactory();
		GeneralComponentParser parser = new GeneralComponentParser();
		factory.setComponentParser(parser);

		factory.initializeComponentFactory("JMXManager", contextFile);
		try {
			instance = (GENEJMXManager) factory.getRootComponent();
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_JMX, GENELog.ERROR, 0,
					"failed to load the JMX Manager context file !", e);
		}
		GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
				"Initialize the GENE JMX Manager OK!");
	}

	/**
	 * Order matters: the server must exist before adaptors and connectors register into it, and
	 * the registry is set up before the connectors, whose 1.0 form reads the registry port.
	 */
	public void initialize() {

		// for persistance
		pm = new PersistentManager();

		GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
				"Create the MBean Server...");
		// sn is shared by all instances, so the first call names its server GENEMBeanSrv0, the
		// next GENEMBeanSrv1, and so on.
		String serverName = "GENEMBeanSrv";
		synchronized (synObj) {
			serverName += sn;
			sn++;
		}
		mbeanServer = MBeanServerFactory.createMBeanServer(serverName);
		realMBeanServer = mbeanServer;

		doGetRegistry();

		doCreateTheAdaptor();

		doCreateTheConnector();
	}

	/**
	 * Starts one connector server per ConnectorInfo: version 1.0 uses the legacy
	 * RmiConnectorServer on the registry port, any other version a standard JMXConnectorServer. An
	 * exception in one connector is logged and the loop goes on with the next.
	 */
	private void doCreateTheConnector() {
		for (int i = 0; i < connectorInfoList.size(); i++) {
			ConnectorInfo connectorInfo = (ConnectorInfo) connectorInfoList
					.get(i);
			try {
				GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
						"CREATE JMX connector Server:"
								+ connectorInfo.getServiceURL());
				String serviceName = connectorInfo.getServiceURL();
				// With a server field configured, the value of the system property it names is
				// appended, e.g. a URL ending in /gene with property value A becomes /gene-A, so
				// servers sharing a registry bind distinct names.
				if (registryInfo != null && registryInfo.getServerField() != null
						&& registryInfo.getServerField().length() > 0) {
					serviceName += "-"
							+ System.getProperty(registryInfo.getServerField());
				}
				if (connectorInfo.getJmxVersion().equals("1.0")) {
					// The legacy connector takes only the text after the last slash as its service
					// name, e.g. .../gene-A gives gene-A; a URL with no slash is rejected for this
					// connector.
					int pos = serviceName.lastIndexOf('/');
					if (pos < 0) {
						throw new GENEException(
								"RMIConnector serviceURL is wrong!");
					}
					String sName = serviceName.substring(pos + 1);
					int port = getRegistryInfo().getPort();
					CommunicatorServer cs = new RmiConnectorServer(port, sName);
					// A null object name makes the MBean server take the name the connector
					// supplies through MBeanRegistration.preRegister.
					this.getMBeanServer().registerMBean(cs, null);
					cs.start();

					// Each connector that asks overwrites realMBeanServer, so the last one in the
					// list wins.
					if (connectorInfo.isGetMBeanServerFromConnector())
						realMBeanServer = cs.getMBeanServer();
				} else {
					JMXServiceURL url = new JMXServiceURL(serviceName);
					// An authenticator is installed only when both user name and password are set;
					// otherwise the environment map stays empty.
					Map environment = new HashMap();

					String userName = connectorInfo.getUserName();
					String password = connectorInfo.getPassword();
					if (userName != null && password != null) {
						JMXAuthenticator authenticator = new GENEPasswordAuthenticator(
								userName, password);
						environment.put("jmx.remote.authenticator",
								authenticator);
					}

					// With a null MBean server the connector server adopts the server it is
					// registered in, so registerMBean has to happen before start.
					JMXConnectorServer cs = JMXConnectorServerFactory
							.newJMXConnectorServer(url, environment,
									(MBeanServer) null);

					// The loop index keeps the names apart, e.g. the third connector is
					// Connector:type=RMIConnectorServer,SN=2.
					String connectorServerName = "Connector:type=RMIConnectorServer,SN="
							+ i;
					mbeanServer.registerMBean(cs, new ObjectName(
							connectorServerName));
					GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
							"Register the ConnectorServer " + i
									+ " to MBeanServer!");

					// Kept on the info so close can stop it before the MBeans are unregistered.
					connectorInfo.setJMXConnectorServer(cs);
					// Start it
					GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
							"Start the JMX RMI Connector server ...");
					cs.start();

					if (connectorInfo.isGetMBeanServerFromConnector())
						realMBeanServer = cs.getMBeanServer();
				}
			} catch (Exception e) {
				GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
						"Could not create the JMX RMI connector!", e);
			}
		}
	}

	/**
	 * getRegistry only builds a stub without contacting anything, so list() is the call that
	 * proves a registry answers at host and port. A RemoteException from either means none is
	 * reachable, and a new registry is created on the local port. If creation fails too, registry
	 * keeps the stub and isCreatedRegistry stays false.
	 */
	private void doGetRegistry() {
		if (registryInfo == null) // no registry configured
			return;
		try {
			GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
					"Look up RMI registry of: " + registryInfo.getHost() + ":"
							+ registryInfo.getPort());
			registry = LocateRegistry.getRegistry(registryInfo.getHost(),
					registryInfo.getPort());
			registry.list();
		} catch (RemoteException ex) {
			GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
					"create new RMI registry ...");
			try {
				registry = LocateRegistry.createRegistry(registryInfo.getPort());
				isCreatedRegistry = true;
			} catch (Exception e) {
				GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
						"create new RMI registry failed!", e);
			}
		}
	}

	/**
	 * Instantiates each adaptor class by name with its no-argument constructor, sets its port when
	 * it is a communicator server, registers it under its configured object name and calls its
	 * configured start method. The instance is stored on the info before registration, so it stays
	 * there even if a later step throws; each failure is logged and the remaining adaptors still
	 * run.
	 */
	private void doCreateTheAdaptor() {
		for (int i = 0; i < adaptorInfoList.size(); i++) {
			try {
				AdaptorInfo adaptorInfo = (AdaptorInfo) adaptorInfoList.get(i);
				GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
						"CREATE, REGISTER and START a new adaptor:"
								+ adaptorInfo.getObjectName());
				Object adaptorObj = Class.forName(
						adaptorInfo.getAdaptorClassName()).newInstance();
				adaptorInfo.setAdaptor(adaptorObj);
				if (adaptorObj instanceof com.sun.jdmk.comm.CommunicatorServer) {
					((com.sun.jdmk.comm.CommunicatorServer) adaptorObj)
							.setPort(adaptorInfo.getPort());
				}
				mbeanServer.registerMBean(adaptorObj, new ObjectName(adaptorInfo.getObjectName()));

				// With no start method configured the adaptor is registered but not started here;
				// a name that matches no method throws NoSuchMethodException, which the catch
				// logs.
				String startUpName = adaptorInfo.getStartUpMethod();
				if (startUpName != null) {
					Method method = adaptorObj.getClass().getMethod(
							startUpName, null);
					if (method != null)
						method.invoke(adaptorObj, null);
				}
			} catch (Exception e) {
				GENELog.log(GENEConstance.GENE_JMX, GENELog.ERROR, 0,
						"Could not create the adaptor!", e);
			}
		}
	}

	/**
	 * Returns at once when initialize never created a server. Connector servers are stopped first,
	 * then each name the query returns is unregistered with failures ignored, the server is
	 * released from the factory, and the registry is unexported only if this manager created it.
	 */
	public void close() {
		if (mbeanServer == null) {
			return;
		}
		GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
				"Require to stop the JMXConnectorServer。。。");
		for (int i = 0; i < connectorInfoList.size(); i++) {
			ConnectorInfo connectorInfo = (ConnectorInfo) connectorInfoList
					.get(i);
			JMXConnectorServer cs = connectorInfo.getJMXConnectorServer();
			if (null != cs) {
				try {
					cs.stop();
				} catch (IOException e) {
					GENELog.log(
							GENEConstance.GENE_JMX,
							GENELog.ERROR,
							0,
							"FAILED to stop the JMXConnectorServer of connector "
									+ connectorInfo.getId(), e);
				}
			}
		}
		GENELog.log(GENEConstance.GENE_JMX, GENELog.ERROR, 0,
				"Require to close the GENE JMX Manager。。。");
		// Unregistering stops the adaptors and legacy connectors, which are kept nowhere else.
		Iterator it = mbeanServer.queryNames(null, null).iterator();
		while (it.hasNext())
			try {
				mbeanServer.unregisterMBean((ObjectName) it.next());
			} catch (Exception e) {
			}
		MBeanServerFactory.releaseMBeanServer(mbeanServer);
		// Forced unexport ends the registry even while calls are in progress, freeing its port.
		if (isCreatedRegistry && registry != null)
			try {
				UnicastRemoteObject.unexportObject(registry, true);
			} catch (Exception e) {
				GENELog.log(GENEConstance.GENE_JMX, GENELog.ERROR, 0,
						"failed to unexport the registry:", e);
			}
	}

	/**
	 * Returns the local server, not realMBeanServer; null before initialize.
	 */
	public MBeanServer getMBeanServer() {
		return mbeanServer;
	}

	/**
	 * Registers a top-level bean: no parent key and no index suffix.
	 */
	public void doRegistMBean(String factoryId, Object managedObj,
			GENEMBeanInfo beanInfo) {
		doRegistMBean(factoryId, managedObj, beanInfo, null, -1);
	}

	/**
	 * Builds a RequiredModelMBean for managedObj from beanInfo, replaces any MBean already under
	 * the same name, records it in beans, then registers its sub MBeans. idx is the object's
	 * position among siblings taken from a collection, map or array, or -1 for a single object;
	 * parentObjectName becomes a quoted parent key. Errors are logged and end this call without
	 * throwing, and then no sub beans are registered.
	 */
	public void doRegistMBean(String factoryId, Object managedObj,
			GENEMBeanInfo beanInfo, String parentObjectName, int idx) {

		// Name choice: the configured name plus idx when idx is 0 or more, e.g. channel at idx 2
		// gives channel2; with no configured name, the object's getId or getName result, else the
		// simple class name plus a shared counter, such as Worker7.
		String beanName = beanInfo.getName();
		if (beanName == null) {
			beanName = getObjectId(managedObj);
			if (beanName == null) {
				beanName = genMBeanIdFromSN(managedObj);
			}
		} else if (beanName != null && idx >= 0) {
			beanName += idx;
		}

		Class objClass = managedObj.getClass();
		String domainName = beanInfo.getDomain();
		if (domainName == null)
			domainName = DEFAULT_DOMAIN;

		Descriptor mmbDesc = null;
		ModelMBeanInfo dMBeanInfo = null;
		ModelMBeanAttributeInfo dAttributes[] = null;
		// Exactly one constructor entry and one notification entry are described for every bean.
		ModelMBeanConstructorInfo dConstructors[] = new ModelMBeanConstructorInfo[1];
		ModelMBeanOperationInfo dOperations[] = null;
		ModelMBeanNotificationInfo dNotifications[] = new ModelMBeanNotificationInfo[1];

		MBeanServer server = getMBeanServer();

		GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
				"Do regist the MBean:" + beanName + " of "
						+ objClass.getName() + " ...");

		String objectNameStr = null;
		ObjectName mbeanObjectName = null;
		try {
			// E.g. name pool, type Cache and parent a:b=c give
			// com.aldarex.gene:name=pool,type=Cache,parent="a:b=c"; quoting lets the parent's own
			// colon, commas and equals signs sit inside one key value.
			objectNameStr = domainName + ":name=" + beanName + ",type="
					+ beanInfo.getType();
			if (parentObjectName != null) {
				objectNameStr += ",parent=" + ObjectName.quote(parentObjectName);
			}
			mbeanObjectName = new ObjectName(objectNameStr);

			try {
				// Clears any earlier registration before building; when nothing is registered the
				// call throws and the exception is ignored.
				server.unregisterMBean(mbeanObjectName);
			} catch (Exception ex) {
			}

			// Create a RequiredModelMBean instance
			String dDescription = beanInfo.getDescription();
			String displayName = beanInfo.getDisplayName();
			String mbeanClassName = objClass.getName();
			int currencyTimeLimit = beanInfo.getCurrencyTimeLimit();

			mmbDesc = new DescriptorSupport("name=" + beanName, // key
					"descriptorType=MBean", "displayName=" + displayName, // resource
																			// description
					"log=F", "currencyTimeLimit=" + currencyTimeLimit);

			// Create a ModelMBeanConstructorInfo array for the ModelMBeanInfo
			// constructor
			Constructor[] constructors = objClass.getConstructors();
			Descriptor beanDesc = new DescriptorSupport();
			beanDesc.setField("name", constructors[0].getName());
			beanDesc.setField("descriptorType", "operation"); // Descriptor
																// type
			beanDesc.setField("role", "constructor"); // role
			dConstructors[0] = new ModelMBeanConstructorInfo(beanName,
					constructors[0], beanDesc); // Construct constructor

			// Create a ModelMBeanOperationInfo array for the ModelMBeanInfo
			// constructor
			int opLen = 0;
			List attrs = beanInfo.getAttrInfoList();
			if (attrs.size() > 0) {
				dAttributes = new ModelMBeanAttributeInfo[attrs.size()];
				opLen += attrs.size() * 2;
			}
			List opers = beanInfo.getOperationInfoList();
			if (opers.size() > 0) {
				opLen += opers.size();
			}
			dOperations = new ModelMBeanOperationInfo[opLen];

			int opIdx = 0;
			int attrIdx = 0;
			boolean hasExtAttr = false;
			Map extAttrMap = new HashMap();
			if (attrs != null) {
				for (int i = 0; i < attrs.size(); i++) {
					AttrInfo attr = (AttrInfo) attrs.get(i);
					String attrName = attr.name;
					// 'R' in the access string requires a getter, 'W' a setter.
					String getterName = null;
					String setterName = null;
					Method getMethod = null;
					Method setMethod = null;

					boolean readable = false;
					boolean writable = false;
					boolean isIs = false;
					// Getter lookup tries getX then isX, e.g. attribute enabled tries getEnabled
					// then isEnabled; isIs is true only when the is form was found.
					if (attr.access.indexOf('R') != -1) {
						getterName = "get"
								+ attrName.substring(0, 1).toUpperCase()
								+ attrName.substring(1);
						getMethod = findMethod(objClass, getterName);
						if (getMethod == null) {
							getterName = "is"
									+ attrName.substring(0, 1).toUpperCase()
									+ attrName.substring(1);
							getMethod = findMethod(objClass, getterName);
							isIs = getMethod != null;
						}
					}
					if (attr.access.indexOf('W') != -1) {
						setterName = "set"
								+ attrName.substring(0, 1).toUpperCase()
								+ attrName.substring(1);
						setMethod = findMethod(objClass, setterName);
					}
					// An attribute with neither accessor is skipped, so attrIdx can end below the
					// attribute count.
					if (getMethod == null && setMethod == null) {
						GENELog.log(
								GENEConstance.GENE_JMX,
								GENELog.ERROR,
								0,
								"Failed to find getter/setter method for defined mbean attribute of "
										+ beanInfo.getName() + "." + attrName);
						continue;
					}

					Descriptor attrDesc = new DescriptorSupport();
					attrDesc.setField("name", attr.name); // field name as defined
															// in object type
					attrDesc.setField("descriptorType", "attribute"); // Descriptor
																		// type
					attrDesc.setField("displayName", attr.displayName); // displayName
																		// for
																		// using
																		// in
																		// console
					attrDesc.setField("displayFile", attr.displayFile); // displayFile
																		// for
																		// using
																		// in
																		// console
					if (attr.defaultValue != null)
						attrDesc.setField("defaultValue", attr.defaultValue);
					if (attr.legalValues != null && attr.legalValues.size() > 0)
						attrDesc.setField("legalValues", attr.legalValues);
					if (attr.legalValueDescs != null
							&& attr.legalValueDescs.size() > 0)
						attrDesc.setField("legalValueDescs", attr.legalValueDescs);

					// Bounds are set for each exported attribute from whatever the AttrInfo holds,
					// configured or not.
					attrDesc.setField("maxValue", new Integer(attr.maxValue));
					attrDesc.setField("minValue", new Integer(attr.minValue));

					// readable and writable follow the accessors actually found, so R with no
					// getter but W with a setter yields a write-only attribute.
					if (getMethod != null && getterName != null) {
						readable = true;
						attrDesc.setField("getMethod", getterName); // Get method
					}
					if (setMethod != null && setterName != null) {
						writable = true;
						attrDesc.setField("setMethod", setterName); // Set method
					}
					// E.g. id timeout on the bean at idx 3 becomes timeout_3, so siblings keep
					// separate stored values; extAttrMap maps attribute name to that id.
					if (attr.getExternalizedId() != null) {
						hasExtAttr = true;
						String extId = attr.getExternalizedId();
						if (idx >= 0)
							extId += "_" + idx;
						extAttrMap.put(attr.name, extId);
						// A value the factory's ParamProvider holds for the id is set before export.
						try {
							Object stored = ComponentFactory.getComponentFactory(factoryId).getParamProvider().getValue(extId);
							// The stored value is converted from its string form to the setter's
							// first parameter type before the call; with no setter it is ignored.
							if (stored != null && setMethod != null)
								setMethod.invoke(managedObj, new Object[] { ComponentParser.convertValue(stored.toString(), setMethod.getParameterTypes()[0]) });
						} catch (Exception e) {
							GENELog.log(GENEConstance.GENE_JMX, GENELog.ERROR, 0,
									"Failed to set the stored value of " + extId, e);
						}
					}

					// Reuses the variable, but the MBean descriptor was already built from the
					// bean-level value, so only this attribute's descriptor gets the new limit.
					currencyTimeLimit = attr.getCurrencyTimeLimit();
					attrDesc.setField("currencyTimeLimit", "" + currencyTimeLimit);

					// write-only attributes take their type from the setter
					String attrType = getMethod != null ? getMethod
							.getReturnType().getName() : setMethod
							.getParameterTypes()[0].getName();
					// The accessors are also added as operations so the model MBean can find them
					// when it resolves the getMethod and setMethod fields.
					dAttributes[attrIdx++] = new ModelMBeanAttributeInfo(
							attrName, attrType,
							attr.description, readable, writable, isIs, attrDesc);
					if (setMethod != null) {
						dOperations[opIdx++] = getOperationDesc(setMethod, null,
								attrName);
					}
					if (getMethod != null) {
						dOperations[opIdx++] = getOperationDesc(getMethod, null,
								attrName);
					}
				}
			}

			// Configured operations are matched by name only; one not found on the class is left
			// out without a log entry.
			for (int i = 0; i < opers.size(); i++) {
				OperationInfo oper = (OperationInfo) opers.get(i);
				String opName = oper.name;
				Method opMethod = findMethod(objClass, opName);
				if (opMethod != null)
					dOperations[opIdx++] = getOperationDesc(opMethod, oper, null);
			}

			ModelMBeanAttributeInfo[] attributes = null;
			ModelMBeanOperationInfo[] operations = null;
			// Arrays are trimmed to what was filled; with nothing filled the info gets null for
			// that array.
			if (attrIdx > 0) {
				attributes = new ModelMBeanAttributeInfo[attrIdx];
				System.arraycopy(dAttributes, 0, attributes, 0, attrIdx);
			}

			if (opIdx > 0) {
				operations = new ModelMBeanOperationInfo[opIdx];
				System.arraycopy(dOperations, 0, operations, 0, opIdx);
			}

			/*
			 * Create a ModelMBeanNotificationInfo array for the
			 * ModelMBeanInfo constructor
			 */
			Descriptor genEventDesc = new DescriptorSupport(
					"descriptorType=notification",
					"name=javax.management.Notification", "severity=4",
					"MessageId=MA001", "log=T", "logfile=jmx.log");
			String[] genTypes = new String[1];
			genTypes[0] = "javax.management.Notification";
			dNotifications[0] = new ModelMBeanNotificationInfo(genTypes,
					"javax.management.Notification", // name
					"notify Event", // description
					genEventDesc);

			// Create a ModelMBeanInfo instance
			try {
				dMBeanInfo = new ModelMBeanInfoSupport(mbeanClassName, // class
																		// name
						dDescription, // description
						attributes, // MBean attributes info
						dConstructors, // MBean constructors info
						operations, // MBean operations info
						dNotifications, // MBean notifications info
						mmbDesc); // MBean descriptor

				// Create RequiredModelMBean
				RequiredModelMBean modelmbean = new RequiredModelMBean(
						dMBeanInfo);
				// ObjectReference makes the model MBean invoke accessors and operations directly
				// on managedObj, so reads and writes reach the live object.
				modelmbean.setManagedResource(managedObj, "ObjectReference");

				if (hasExtAttr) {
					// A null attribute name subscribes to changes of every attribute; the handback
					// of factory id and name-to-id map is delivered with each change.
					modelmbean.addAttributeChangeNotificationListener(pm, null,
							new Object[] { factoryId, extAttrMap });
				}

				// Register the ModelMBean with the MBeanServer
				try {
					// registerMBean fails when the name is taken, so any current holder is removed
					// first.
					server.unregisterMBean(mbeanObjectName); // already exitst, so
																// un regist it.
				} catch (Exception e) {
				}
				server.registerMBean(modelmbean, mbeanObjectName);
				// Recorded only after registration succeeds, which lets sendNotification find the
				// bean by id.
				beans.put(beanInfo.getId(), modelmbean);
			} catch (Exception e) {
				GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
						"ModelAgent: Could not create the " + beanName
								+ " MBean !!!!", e);
				return;
			}

			GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
					"Do regist the MBean:" + beanName + " of "
							+ objClass.getName() + " OK.");
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
					"Could not create the MBean " + beanName + " of "
							+ objClass.getName(), e);
			return;
		}

		// Create Sub mbeans
		List subBeans = beanInfo.getSubMBeanInfoList();
		if (subBeans.size() > 0) {
			String parentObjectNameStr = objectNameStr;
			// Look up the real registered name of the parent and use it as
			// the parent name of its sub mbeans.
			try {
				// The trailing ,* also matches the name with extra keys, and the canonical form
				// sorts keys, e.g. name=pool,type=Cache,parent=x becomes
				// name=pool,parent=x,type=Cache; if the query finds nothing, indexing the empty
				// array throws and the built name is kept.
				Object[] realNames = realMBeanServer.queryNames(
						new ObjectName(parentObjectNameStr + ",*"), null)
						.toArray();
				parentObjectNameStr = ((ObjectName) realNames[0])
						.getCanonicalName();
			} catch (Exception e1) {
				GENELog.log(GENEConstance.GENE_JMX, GENELog.ERROR, 0,
						"Query parent MBean's real name failed: ", e1);
			}

			// The single-object getter wins when both are set; a sub bean info with neither is
			// skipped.
			for (int i = 0; i < subBeans.size(); i++) {
				GENEMBeanInfo subBeanInfo = (GENEMBeanInfo) subBeans.get(i);
				String getSubComponent = subBeanInfo.getGetSubComponent();
				String getSubComponents = subBeanInfo.getGetSubComponents();

				if (getSubComponent != null) {// 该属性对应的MBean为子Mbean.
					Method getSubCompMethod = findMethod(
							managedObj.getClass(), getSubComponent);
					try {
						// The returned object is registered with idx -1, so it keeps its
						// configured name unchanged.
						Object subComp = getSubCompMethod.invoke(managedObj,
								null);
						doRegistMBean(factoryId, subComp, subBeanInfo,
								parentObjectNameStr, -1);
					} catch (Exception e) {
						GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
								"Could not invoke " + getSubComponent
										+ " method of " + objClass.getName(), e);
					}
				} else if (getSubComponents != null) {// 该属性对应的MBean为子列表Mbean,
														// 即多个子的MBean.
					Method getSubCompsMethod = findMethod(
							managedObj.getClass(), getSubComponents);
					try {
						Object subComps = getSubCompsMethod.invoke(managedObj,
								null);
						// Collections and maps are numbered from 0 in iteration order, so
						// configured name item gives item0, item1 and so on; for a map only the
						// values are registered. Any other return type registers nothing.
						if (subComps instanceof Collection) {
							Iterator it = ((Collection) subComps).iterator();
							int count = 0;
							while (it.hasNext()) {
								doRegistMBean(factoryId, it.next(), subBeanInfo,
										parentObjectNameStr, count++);
							}
						} else if (subComps instanceof Map) {
							Iterator it = ((Map) subComps).keySet().iterator();
							int count = 0;
							while (it.hasNext()) {
								doRegistMBean(factoryId,
										((Map) subComps).get(it.next()),
										subBeanInfo, parentObjectNameStr,
										count++);
							}
						} else if (subComps instanceof Object[]) {
							for (int j = 0; j < ((Object[]) subComps).length; j++) {
								doRegistMBean(factoryId, ((Object[]) subComps)[j],
										subBeanInfo, parentObjectNameStr, j);
							}
						}
					} catch (Exception e) {
						GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
								"Could not invoke " + getSubComponents
										+ " method of " + objClass.getName(), e);
					}
				}
			}
		}
	}

	/**
	 * Strips the package, e.g. com.x.Worker with counter 7 gives Worker7; one counter serves all
	 * classes, so numbers are not per class.
	 */
	private String genMBeanIdFromSN(Object managedObj) {
		String className = managedObj.getClass().getName();
		int idx = className.lastIndexOf('.');
		if (idx != -1) {
			className = className.substring(idx + 1);
		}
		String mbeanId;
		synchronized (mbeanIdSynObj) {
			mbeanId = className + mbeanIdSn;
			mbeanIdSn++;
		}
		return mbeanId;
	}

	/**
	 * Prefers getId over getName; a null result or any exception from the call gives null, and
	 * doRegistMBean then generates a name.
	 */
	private String getObjectId(Object managedObj) {
		Class objClass = managedObj.getClass();
		Method aMethod = findMethod(objClass, "getId");
		if (aMethod == null)
			aMethod = findMethod(objClass, "getName");
		if (aMethod == null)
			return null;
		String objectId = null;
		try {
			Object result = aMethod.invoke(managedObj, null);
			if (result != null)
				objectId = result.toString();
		} catch (Exception e) {
		}
		return objectId;
	}

	/**
	 * Builds the operation info the model MBean uses to invoke method, always as an ACTION with
	 * the method's name and return type; opInfo is null for accessors and supplies display fields
	 * and parameter data for configured operations.
	 */
	private static ModelMBeanOperationInfo getOperationDesc(Method method,
			OperationInfo opInfo, String paramName) {
		Descriptor methodDesc = new DescriptorSupport();
		methodDesc.setField("name", method.getName());
		methodDesc.setField("descriptorType", "operation"); // Descriptor type
		methodDesc.setField("role", "operation");
		if (opInfo != null && opInfo.displayName != null)
			methodDesc.setField("displayName", opInfo.displayName);
		if (opInfo != null && opInfo.displayFile != null)
			methodDesc.setField("displayFile", opInfo.displayFile);

		MBeanParameterInfo params[] = null;
		Class[] types = method.getParameterTypes();
		if (types != null && types.length > 0) {
			params = new MBeanParameterInfo[types.length];
			for (int i = 0; i < types.length; i++) {
				String pName;
				// Configured operations take parameter names by position and descriptions from the
				// params map keyed by that name. Accessors use the attribute name for both; a parameter
				// of a configured operation without a ParameterInfo has neither.
				if (opInfo != null && opInfo.paramNames != null && i < opInfo.paramNames.length) {
					pName = opInfo.paramNames[i];
				} else {
					pName = paramName;
				}
				String pDesc;
				if (opInfo != null && opInfo.getParams().get(pName) != null) {
					pDesc = ((ParameterInfo) opInfo.getParams().get(pName)).description;
				} else {
					pDesc = paramName;
				}
				params[i] = new MBeanParameterInfo(pName, types[i].getName(),
						pDesc);
			}
		}

		// Without opInfo the description is the method name, e.g. setTimeout.
		String opDesc = method.getName();
		if (opInfo != null) {
			opDesc = opInfo.description;
		}
		String opName = method.getName();
		return new ModelMBeanOperationInfo(
				opName, opDesc, params,
				method.getReturnType().getName(), // return type
				MBeanOperationInfo.ACTION, methodDesc);
	}

	/**
	 * Returns the first public method, inherited ones included, whose name matches regardless of
	 * parameters, so overloads are not told apart; null when none matches.
	 */
	private static Method findMethod(Class aClass, String methodName) {
		Method[] methods = aClass.getMethods();

		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(methodName))
				return methods[i];
		}
		return null;
	}

	/**
	 * send notification to client
	 */
	public static void sendNotification(Object src, String objectId,
			String type, String msg) {
		// Logs the request even when no manager exists; an unknown objectId sends nothing.
		GENELog.log(GENEConstance.GENE_JMX, GENELog.INFO, 0,
				"Emmit notify from [" + objectId + "] as: " + msg);
		if (getInstance() == null)
			return;
		try {
			RequiredModelMBean bean = (RequiredModelMBean) getInstance().beans
					.get(objectId);
			if (bean != null) {

				// The model MBean itself is the source, and the sequence number comes from the
				// shared counter.
				Notification notify = new Notification(NOTIFY_TYPE_PREFIX
						+ type, bean, sequenceNo.getAndIncrement(), msg);
				bean.sendNotification(notify);
			}
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_JMX, GENELog.ERROR, 0,
					"Failed to send notify:", e);
		}
	}

	/**
	 * A null throwable makes the notification's user data null.
	 */
	public static void sendLogNotification(Object src, String objectId,
			String type, String msg) {
		sendLogNotification(src, objectId, type, msg, null);
	}

	/**
	 * send log notification to client, with the stack trace of te as user
	 * data
	 */
	public static void sendLogNotification(Object src, String objectId,
			String type, String msg, Throwable te) {
		if (getInstance() == null)
			return;
		try {
			RequiredModelMBean bean = (RequiredModelMBean) getInstance().beans
					.get(objectId);

			if (bean != null) {
				// Same lookup as sendNotification but sends a GENELogNotification; failures are
				// printed to standard error instead of being logged.
				Notification notify = new GENELogNotification(NOTIFY_TYPE_PREFIX
						+ type, bean, sequenceNo.getAndIncrement(), msg);
				notify.setUserData(getStackTraceStr(te));
				bean.sendNotification(notify);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the full trace, causes included, into one string; returns null for a null throwable.
	 */
	private static String getStackTraceStr(Throwable te) {
		if (te == null)
			return null;
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		te.printStackTrace(printWriter);
		return stringWriter.toString();
	}

	public RegistryInfo getRegistryInfo() {
		return registryInfo;
	}

	/**
	 * Must be set before initialize, which reads it when looking up the registry and naming
	 * connectors.
	 */
	public void setRegistryInfo(RegistryInfo registryInfo) {
		this.registryInfo = registryInfo;
	}

	/**
	 * Only infos added before initialize are started.
	 */
	public void addConnectorInfo(ConnectorInfo info) {
		connectorInfoList.add(info);
	}

	public void addAdaptorInfo(AdaptorInfo info) {
		adaptorInfoList.add(info);
	}

}
