package com.aldarex.gene.jmxv10.comm;

/**
 * The legacy JDMK RMI connector server (OpenDMK), bound in the RMI registry on port under
 * serviceName. It names itself when registered with a null ObjectName.
 */
public class RmiConnectorServer extends com.sun.jdmk.comm.RmiConnectorServer implements
		CommunicatorServer {

	public RmiConnectorServer(int port, String serviceName) {
		super(port, serviceName);
	}
}
