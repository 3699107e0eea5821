/*
 * Fixed message texts for client-side connection failures; Node throws NOTCONNECTED inside an
 * IOException when it ends without an RPC client.
 */
package com.om.mxs.client.internal;

/**
 * Client errors.
 *
 */
public interface ClientErrorMsg
{
	String NOTCONNECTED_CLOSED = "Connection closed (client disposed)";
	
	String NOTCONNECTED = "Not connected. Please, review your connection details";
	
	String NOTCONNECTED_SG = "Not connected (failed to retrieve work permit). Please, review your connection details";
}
