package com.aldarex.gene.jmxv10.comm;

import javax.management.MBeanServer;

/**
 * A legacy (JMX 1.0) communicator server: started after it is registered in an MBean server.
 */
public interface CommunicatorServer {

	public void start();

	/**
	 * @return the MBean server the communicator is registered in
	 */
	public MBeanServer getMBeanServer();
}
