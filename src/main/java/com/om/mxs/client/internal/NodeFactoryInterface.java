package com.om.mxs.client.internal;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Hands out the security guard and the worker nodes of a client.
 */
public interface NodeFactoryInterface
{
    SecurityGuardProxy getSecurityGuard(String clusterId, int protocol, String[] addresses) throws IOException;

    /** The cached node for a permit's "host:port", connected anew when needed. */
    WorkNode getWorkNode(String clusterId, int protocol, String ip) throws IOException, OncRpcException;

    /** Drops the node from the cache and disposes it. */
    void connectionBroken(WorkNode node);

    void dispose();
}
