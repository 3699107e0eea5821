/*
 * Decides whether an error should abort at once. The check is on only when the system property
 * mxsclient.failfast is true when the class loads. Then only codes listed in _errors, currently
 * the unable-to-lock code, make checkFailFast throw a TaggedIOException.
 */
package com.om.mxs.client.internal;

import static com.om.mxs.client.api.MxsErrors.MXSERR_NOERR;
import static com.om.mxs.client.api.MxsErrors.MXSERR_UNABLETOLOCKOBJECT;

public class FailFastError
{
    private static final int[] _errors = {MXSERR_UNABLETOLOCKOBJECT};
    private static boolean _failFast = Boolean.getBoolean("mxsclient.failfast"); 
    
    public static boolean isFailFast(int error)
    {
        if( !_failFast || error==MXSERR_NOERR )  
            return false;
        for(int i=0;i<_errors.length;i++) 
            if(error==_errors[i])
                return true;
        return false;
    }
    
    public static void checkFailFast(int error) throws TaggedIOException
    {
        if( isFailFast(error) ) 
            throw new TaggedIOException(error);  
    }
}
