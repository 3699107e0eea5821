/*
 * Defines integer error codes in three bands, with 0 meaning no error: client codes from 100,
 * network codes from 200 and server codes from 300. Each code is its band base plus an offset, and
 * that offset is the index of its message in the matching array of ErrorMapping.
 * ErrorMapping.getErrorMessage divides by 100 to pick the array and uses the remainder as the
 * index. For example, MXSERR_FILESYS = 103 gives band 1 and index 3, which is "File system error".
 * A new code needs a message appended at the same position there, or the lookup returns null.
 */
package com.om.mxs.client.api;

/**
 * Error codes: client, network and server errors. For the mapping to messages we have the class
 * {@link ErrorMapping}.
 *
 */
public interface MxsErrors
{
	/**
	 * Zero is outside every band: getErrorMessage computes 0 / 100 = 0, falls to its default case
	 * and returns null, and FailFastError never treats it as fail-fast.
	 */
	public static final int MXSERR_NOERR              = 0;
	public static final int MXSERR_CLIENT             = 100;
	public static final int MXSERR_NETWORK            = 200;
	public static final int MXSERR_SERVER             = 300;

	/**
	 * The first code of each band is the band base itself, offset 0, so it maps to the first
	 * message of its array.
	 */
	public static final int MXSERR_INVALIDOPERATION   = MXSERR_CLIENT;
	public static final int MXSERR_INVALIDREFERENCE   = MXSERR_CLIENT +   1;
	public static final int MXSERR_INVALIDPARAMETER   = MXSERR_CLIENT +   2;
	public static final int MXSERR_FILESYS            = MXSERR_CLIENT +   3;
	public static final int MXSERR_CLOSEDOBJECT       = MXSERR_CLIENT +   4;
	public static final int MXSERR_OUTOFMEMORY        = MXSERR_CLIENT +   5;
	public static final int MXSERR_UNEXPECTEDRESULT   = MXSERR_CLIENT +   6;
	public static final int MXSERR_NOMEM              = MXSERR_CLIENT +   7;
	public static final int MXSERR_TYPEMISMATCH       = MXSERR_CLIENT +   8;	
    public static final int MXSERR_NOSUCHELEMENT      = MXSERR_CLIENT +   9;
	public static final int MXSERR_CHECKSUMERROR      = MXSERR_CLIENT +   10;
    
	/**
	 * Network offsets follow the same rule, so 201 % 200 = 1 selects "Connection broken".
	 */
	public static final int MXSERR_UNKNOWNNODE        = MXSERR_NETWORK;
	public static final int MXSERR_CONNECTIONBROKEN   = MXSERR_NETWORK +  1;
	public static final int MXSERR_BADTRANSMISSION    = MXSERR_NETWORK +  2;
    
	public static final int MXSERR_UNKNOWN                  = MXSERR_SERVER;
	public static final int MXSERR_OPERATIONNOTALLOWED      = MXSERR_SERVER +   1;
	public static final int MXSERR_SERVERBUSY               = MXSERR_SERVER +   2;
	public static final int MXSERR_INVALIDCLUSTER           = MXSERR_SERVER +   3;
	public static final int MXSERR_INVALIDVAULT             = MXSERR_SERVER +   4;
	public static final int MXSERR_INVALIDUSER              = MXSERR_SERVER +   5;
	public static final int MXSERR_INVALIDOBJECT            = MXSERR_SERVER +   6;
	public static final int MXSERR_EXISTINGOBJECT           = MXSERR_SERVER +   7;
	public static final int MXSERR_OPERATIONNOTSUPPORTED    = MXSERR_SERVER +   8;
	public static final int MXSERR_EOF                      = MXSERR_SERVER +   9;
	public static final int MXSERR_OBJECTINRETENTION        = MXSERR_SERVER +  10; 
	public static final int MXSERR_UNABLETOLOCKOBJECT       = MXSERR_SERVER +  11;
	public static final int MXSERR_TOMBSTONE                = MXSERR_SERVER +  12;
	public static final int MXSERR_NOTSECGUARD              = MXSERR_SERVER +  13;
	public static final int MXSERR_AMBERSTATUS              = MXSERR_SERVER +  14;
	public static final int MXSERR_REDSTATUS                = MXSERR_SERVER +  15;
	public static final int MXSERR_INVALIDATTRIBUTE         = MXSERR_SERVER +  16;
	public static final int MXSERR_EXISTINGATTRIBUTE        = MXSERR_SERVER +  17;
	public static final int MXSERR_QUOTAEXCEEDED            = MXSERR_SERVER +  18;
	public static final int MXSERR_MXSQUOTAEXCEEDED         = MXSERR_SERVER +  19;
	
	public static final int MXSERR_OBJECTONLINE             = MXSERR_SERVER +  20;
	/**
	 * Offset 21 is the last server message. A code such as 322 would index past the server array,
	 * and getErrorMessage would return null.
	 */
	public static final int MXSERR_OBJECTOFFLINE             = MXSERR_SERVER + 21;
}
