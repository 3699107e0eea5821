/*
 * Node subclass that tries to open its RPC connection as soon as it is constructed.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.stubs.mxsrpcClient;

import java.io.IOException;
import java.util.logging.Level;

public class WorkNode extends Node {
	
	WorkNode() { }
	
	WorkNode(String clusterId, String ip, int port, int protocol, NodeFactoryInterfaceInternal nf) { 
		super(clusterId, ip, port, protocol, nf);
		_logger.log(Level.FINEST, "Creating work node: " + getAddressesStr());
		// An IOException skips set_rpcclient, so the node still exists but has no client.
		try {
			mxsrpcClient client = createConnection();
			set_rpcclient(client);
		} catch (IOException e) {
			// drop it 
		}	
	}
}
