package com.om.mxs.client.internal;

import com.om.mxs.client.stubs.mxsrpcClient;

import java.io.IOException;

/**
 * Connection creation for nodes and security guards; each caller passes one "host" or "host:port".
 */
interface NodeFactoryInterfaceInternal extends NodeFactoryInterface
{
    AvailabilityManager getAvailabilityManager();

    mxsrpcClient createConnectionToAny(String[] addresses, int protocol, String clusterId) throws IOException;

    mxsrpcClient createConnectionToAny(String[] addresses, int protocol, String clusterId,
            boolean ignoreAvailability, int retries) throws IOException;
}
