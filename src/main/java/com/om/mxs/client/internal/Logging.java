package com.om.mxs.client.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Internal class that handles logging of the library.
 */
public class Logging
{
	private static Logger _logger = Logger.getLogger( Logging.class.getPackage().getName() );
	
	/**
	 * Logs the message through the logger named after this package. 
	 */
	public static void log(Level level, String msg)
	{
		_logger.log( level, msg );
	}
}
