package com.om.mxs.client.api;

/**
 * The class in charge to handle error mapping. Client errors start at 100, network errors at 200 and server errors
 * at 300; the remainder within each range is the index of the message.
 * 
 * @see MxsErrors
 */
public class ErrorMapping
{
	private static final int CLIENT_ERROR  = 100;
	private static final int NETWORK_ERROR = 200; 
    private static final int SERVER_ERROR = 300; 
	private static String[] _clientErrors =
	{
	     "Invalid operation"			                    //MXSERR_INVALIDOPERATION
	    ,"Invalid mxsapi object reference"                  //MXSERR_INVALIDREFERENCE
	    ,"Invalid parameter"                                //MXSERR_INVALIDPARAMETER
	    ,"File system error"                                //MXSERR_FILESYS
	    ,"Accessing an already closed object"               //MXSERR_CLOSEDOBJECT
	    ,"Client out of memory"                             //MXSERR_OUTOFMEMORY
	    ,"Unexpected result from the server"                //MXSERR_UNEXPECTEDRESULT
	    ,"Not enough memory buffer space"                   //MXSERR_NOMEM
	    ,"Expected type different from real type"           //MXSERR_TYPEMISMATCH
        ,"Iteration has no more elements"                   //MXSERR_NOSUCHELEMENT
	    ,"Checksum mismatch between server and client"      //MXSERR_CHECKSUMERROR
	
	};
	private static String[] _networkErrors =
	{
		 "Could not contact the given server"               //MXSERR_UNKNOWNNODE
		,"Connection broken"                                //MXSERR_CONNECTIONBROKEN
		,"Bad transmission"                                 //MXSERR_BADTRANSMISSION
	
	};
    private static String[] _serverErrors = 
    {
         "Unknown error in the server"                      //MXSERR_UNKNOWN
        ,"Operation not allowed for the current user"       //MXSERR_OPERATIONNOTALLOWED
        ,"Server too busy to answer"                        //MXSERR_SERVERBUSY
        ,"Invalid cluster id"                               //MXSERR_INVALIDCLUSTER
        ,"Invalid vault"                                    //MXSERR_INVALIDVAULT
        ,"Invalid user"                                     //MXSERR_INVALIDUSER
        ,"Invalid object, it does not exist"                //MXSERR_INVALIDOBJECT
        ,"Entity already existing (vault, user, etc..)"     //MXSERR_EXISTINGOBJECT
        ,"Operation not supported"                          //MXSERR_OPERATIONNOTSUPPORTED
        ,"End of object data reached"                       //MXSERR_EOF
        ,"Could not delete object, retention period not expired"//MXSERR_OBJECTINRETENTION
        ,"Unable to lock object"                            //MXSERR_UNABLETOLOCKOBJECT
        ,"Could not access object, it is a tombstone"       //MXSERR_TOMBSTONE
        ,"Security guard is running on another node"        //MXSERR_NOTSECGUARD
	    ,"Careful, the server entered in amber status"      //MXSERR_AMBERSTATUS
        ,"Careful, the server entered in red status"        //MXSERR_REDSTATUS
        ,"Invalid attribute, it does not exist"             //MXSERR_INVALIDATTRIBUTE
        ,"Attribute already existing"                        //MXSERR_EXISTINGATTRIBUTE
        ,"Vault quota exceeded"                            //MXSERR_QUOTAEXCEEDED
        ,"MatrixStore quota exceeded"                       //MXSERR_MXSQUOTAEXCEEDED
        ,"Object is online"                               //MXSERR_OBJECTONLINE
        ,"Object is offline"                              //MXSERR_OBJECTOFFLINE
    
    };
    
	/**
	 * To obtain the error message given the error ordinal.
	 * @param errorCode the error ordinal to be mapped
	 * @return the String describing the error ordinal. 
	 */
	public static String getErrorMessage(int errorCode)
	{
		switch(errorCode/CLIENT_ERROR)
		{
		    case 1:
		    {
		    	if( (errorCode % CLIENT_ERROR) < _clientErrors.length )
					return new String( _clientErrors[errorCode % CLIENT_ERROR] );
		    	return null;
		    }
		    case 2:
		    {
		    	int index = errorCode % NETWORK_ERROR;
		        if( index < _networkErrors.length )
		            return new String( _networkErrors[index] );
		        return null;	
		    }
            case 3:
            {
                int index = errorCode % SERVER_ERROR;
                if( index < _serverErrors.length )
                    return new String( _serverErrors[index] );
                return null;    
            }
		    default:
		    	return null;
		}
	}
}
