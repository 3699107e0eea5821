package com.om.mxs.client.internal;

/**
 * Server error codes that are treated as fatal.
 */
public class ServerException {

	 private static final int _fatalErrors[] =
    { 
        307,
        310,
        312,
        314,
        315,
        316,
        317,
        318,
        319,

        101,
        301,
        308,
        321,
        320,

        202,
        100,
        102,
        
        303,
        304,
        305,
        307,
        308,
     };

	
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
