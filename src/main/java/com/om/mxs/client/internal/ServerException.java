/*
 * Decides whether a server error code is fatal by looking it up in a fixed list of error
 * constants.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.api.MxsErrors;

/**
 * Server error codes that are treated as fatal.
 */
public class ServerException {

	 private static final int _fatalErrors[] =
    { 
        MxsErrors.MXSERR_EXISTINGOBJECT,
        MxsErrors.MXSERR_OBJECTINRETENTION,
        MxsErrors.MXSERR_TOMBSTONE,
        MxsErrors.MXSERR_AMBERSTATUS,
        MxsErrors.MXSERR_REDSTATUS,
        MxsErrors.MXSERR_INVALIDATTRIBUTE,
        MxsErrors.MXSERR_EXISTINGATTRIBUTE,
        MxsErrors.MXSERR_QUOTAEXCEEDED,
        MxsErrors.MXSERR_MXSQUOTAEXCEEDED,

        MxsErrors.MXSERR_INVALIDREFERENCE,
        MxsErrors.MXSERR_OPERATIONNOTALLOWED,
        MxsErrors.MXSERR_OPERATIONNOTSUPPORTED,
        MxsErrors.MXSERR_OBJECTOFFLINE,
        MxsErrors.MXSERR_OBJECTONLINE,

        MxsErrors.MXSERR_BADTRANSMISSION,
        MxsErrors.MXSERR_INVALIDOPERATION,
        MxsErrors.MXSERR_INVALIDPARAMETER,
        
        MxsErrors.MXSERR_INVALIDCLUSTER,
        MxsErrors.MXSERR_INVALIDVAULT,
        MxsErrors.MXSERR_INVALIDUSER,
        MxsErrors.MXSERR_EXISTINGOBJECT,
        MxsErrors.MXSERR_OPERATIONNOTSUPPORTED,
     };

	
	/**
	 * Zero returns false without scanning. Any other code returns true only if it equals a listed
	 * constant, so an unknown code such as one missing from _fatalErrors counts as not fatal.
	 */
	public static boolean isFatal(int errorCode) {
        if(errorCode != 0)
        {
            for(int i = 0; i < _fatalErrors.length; i++)
            {
                if(_fatalErrors[i] == errorCode)
                    return true;
            }
        }
        return false;
    }
 
}
