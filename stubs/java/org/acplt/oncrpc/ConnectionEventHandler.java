/*
 * Stand-in for the connection event handler of the MatrixStore product's modified Remote Tea: told by
 * com.om.mxs.client.stubs.mxsrpcClient when a call fails on the transport.
 */
package org.acplt.oncrpc;

public interface ConnectionEventHandler {
	void connectionFailed(OncRpcClientStub source, Exception cause);
}
