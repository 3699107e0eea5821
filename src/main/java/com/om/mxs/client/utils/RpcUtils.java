package com.om.mxs.client.utils;

import java.util.logging.Logger;

/**
 * This is a collection of utilities functions related to RPC transport.
 * 
 */
public class RpcUtils {

    private static final Logger _logger = Logger.getLogger(RpcUtils.class.getName());
    
    public static final String PROTO_NAME_RPC = "rpc";
    
    public static final String PROTO_NAME_SRPC = "srpc";
    
    public static final String PROTO_NAME_ARPC = "arpc";
    
    public static final String PROTO_NAME_ASRPC = "asrpc";

    private static final String DEFAULT_PROTOCOL_NAME = PROTO_NAME_SRPC;
    

    /**
     * Performs conversion of a protocol type to the valid protocol name.
     * 
     * @param protocol
     *         the name of the protocol to validate. The name can be any character sequence and can have uppercase and lowercase letters
     * @return
     *         the valid protocol name - lowercase {@value #PROTO_NAME_SRPC},
     *         {@value #PROTO_NAME_RPC} or {@value #PROTO_NAME_ARPC}
     */
    public static String getValidProtocolName(String protocol) { 
        if (protocol == null) {
            throw new NullPointerException("Protocol cannot be null");
        }
        String pn = protocol.toLowerCase();
        if (pn.equals(PROTO_NAME_ASRPC)) {
            pn = PROTO_NAME_SRPC;
        }
                
        String res;
        if (!(pn.equals(PROTO_NAME_SRPC) || pn.equals(PROTO_NAME_ASRPC) || pn.equals(PROTO_NAME_RPC) || pn.equals(PROTO_NAME_ARPC))) {
            _logger.warning("Unrecognized protocol: '" + protocol + "'. Using: " + DEFAULT_PROTOCOL_NAME);
            res = DEFAULT_PROTOCOL_NAME;            
        }
        else {
          res = pn;  
        }
        return res;
    }
    /**
     * Maps a lowercase protocol name to its TCP transport type.
     * 
     * @param protocol
     *         one of the protocol name constants of this class
     * @return
     *         -6 for the secure protocols, 6 for the plain ones
     * @throws IllegalArgumentException
     *         in case of unrecognized transport mechanism 
     */
    public static int getTcpTypeForProtoName(String protocol) {
        int proto;
        if(protocol.equals(PROTO_NAME_SRPC) || protocol.equals(PROTO_NAME_ASRPC)) {
            proto = -6;
        } else if(protocol.equals(PROTO_NAME_RPC) || protocol.equals(PROTO_NAME_ARPC)) {
            proto = 6;
        } else {
            throw new IllegalArgumentException("Unrecognized protocol name: " + protocol);
        }
        return proto;
    }

    /**
     * Determine if a protocol is asynchronous or blocking mode
     * @param protocolName <i>not checked</i> but can be {@link RpcUtils#PROTO_NAME_RPC} or {@link RpcUtils#PROTO_NAME_SRPC}    
     * @return <code>true</code> or <code>false</code> 
     */
    public static boolean isAsync(String protocolName) {
        return PROTO_NAME_ARPC.equals(protocolName) || PROTO_NAME_ASRPC.equals(protocolName);
    }
}
