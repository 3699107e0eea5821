package com.om.mxs.client.internal;

import com.om.mxs.util.OID;

/**
 * Security guard proxy that talks to the security guards using protocol 6.
 */
public class RPCSecurityGuardProxy extends SecurityGuardProxy {

    protected RPCSecurityGuardProxy(OID clusterID, String[] addresses, AvailabilityManager availManager, NodeFactoryInterfaceInternal nf) {
        super(clusterID, addresses, 6, availManager, nf);
    }
}
