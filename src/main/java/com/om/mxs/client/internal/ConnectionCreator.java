/*
 * Opens an RPC client connection to the first reachable node in a list of addresses, retrying in
 * rounds with pauses between them. createConnectionToAny drives the rounds, and
 * establishConnection walks the addresses in order within each round. createConnection resolves
 * the host, builds the client and attaches the shared event handler. Every call on one instance
 * shares _availMan, which records per address whether the last attempt succeeded, so addresses
 * that failed before are skipped unless availability is ignored.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.StringUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.ConnectionEventHandler;
import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.security.SecurityCallbackClient;

/**
 * Encapsulation of logic of creation of connections (single or any of nodes)
 * *
 */
class ConnectionCreator 
{
    private static final Logger _logger = Logger.getLogger(ConnectionCreator.class.getName());

    /**
     * Pause between failed rounds; with the default 4 tries there are at most 3 pauses, about 12
     * seconds in all.
     */
    private static final int SLEEP_TIME_MS          = 4000;
    static final int MAX_TRIES              = 4;
    private static final int TIME_OF_LOCKING_MS     = 5*1000;

    /**
     * The lock time of 5000 ms is passed to the manager, which decides whether a failed address
     * counts as available again.
     */
    private final AvailabilityManager _availMan = new AvailabilityManager(TIME_OF_LOCKING_MS);
    private final ConnectionEventHandler _handler;

    ConnectionCreator(ConnectionEventHandler handler)
    {
        _handler = handler;
    }
    
    protected mxsrpcClient createConnectionToAny(String addresses[], int port, int protocol, String clusterId) throws IOException 
    {
        // By default availability is honoured and up to MAX_TRIES rounds are made.
        return createConnectionToAny(addresses, port, protocol, clusterId, false, MAX_TRIES);
    }

	protected mxsrpcClient createConnectionToAny(String addresses[], int port, int protocol, String clusterId, boolean ignoreAvailability, int retries) throws IOException 
	{
        if(_logger.isLoggable(Level.FINE))
			_logger.log(Level.FINE, "Creating new connection to any of: "+StringUtils.arrayToString(addresses));
		mxsrpcClient clientConnection = null;
		int tryNum = 0;
		boolean available = false; 
        
        do
        {
            clientConnection = establishConnection(addresses, port, protocol, clusterId, ignoreAvailability);
            
            if(clientConnection != null)
            {
                break;
            }
            else
            {   
                tryNum++;
                // The loop ends only by break or by this throw, so with retries of 1 or less the
                // first failed round already throws TaggedIOException carrying MXSERR_UNKNOWNNODE.
                if(tryNum >= retries)
                {
                    throw new TaggedIOException("Cannot contact with any of " + addresses.length
						        +" node(s), "+StringUtils.arrayToString(addresses)+". Tried " + tryNum+" time(s)", MxsErrors.MXSERR_UNKNOWNNODE);
                }
                else
                {
                    // Since available stays false here, a single address with availability
                    // honoured is retried at once without the pause; every other case sleeps
                    // first.
                    if ((addresses.length == 1) && !available && !ignoreAvailability)
						_logger.log(Level.FINE, "Skip waiting procedure if only one IP given and it is unavailable: {0}", addresses[0]);
                    else
                    {
    					try
    					{
    						Thread.sleep(SLEEP_TIME_MS);
    					}
    					catch (InterruptedException e)
    					{
                            // The interrupt flag is set again before it is turned into an
                            // IOException, so callers can still see that the thread was
                            // interrupted.
                            Thread.currentThread().interrupt();
                            throw new IOException("Creation of a connection to the node interrupted!");
    					}
                    }
    			}
            }
        }while(tryNum < retries);

        if(_logger.isLoggable(Level.FINE))
            _logger.log(Level.FINE, "Connection created to: "+ StringUtils.arrayToString(addresses) +", rpcClient = "+clientConnection);
		return clientConnection;
	}
	
	private mxsrpcClient establishConnection(String addresses[], int port, int protocol, String clusterId, boolean ignoreAvailability)
    {
		mxsrpcClient conn = null;
		
        for (int j = 0; j < addresses.length; j++)
        {
            String adr = addresses[j];
            
            // When ignoreAvailability is set, every address is tried, and the manager's records
            // are neither read nor updated.
            boolean available = ignoreAvailability ? true : _availMan.isAvailable(adr);
            
            if (!available)
        	{
            	if(_logger.isLoggable(Level.FINE))
                    _logger.log(Level.FINE, "IP unavailable: skip creating connection to node: {0} on port "+port, adr);
            	continue;
        	}
            
            try 
            {
                if(_logger.isLoggable(Level.FINE))
                    _logger.log(Level.FINE, "Creating connection to node: {0} on port "+port, adr);
                
                // secured protocol: security setup and connection creation must not interleave
            	if (protocol == -6)
            	{
    				// Locking on the class object serialises this block across all instances and
    				// threads in this client.
    				synchronized (SecurityCallbackClient.class)
                    {
    					SecurityInit.initializeSecurity(clusterId);
    					conn = createConnection(adr, port, protocol);
                    }
            	}
            	else
            	{
        			conn = createConnection(adr, port, protocol);
            	}
            	
            	if(_logger.isLoggable(Level.FINE))
            		_logger.log(Level.FINE, "Created connection to node: {0}, conn: "+conn, adr);

                if (!ignoreAvailability)
                    _availMan.setAvailability(adr, true);

                // The first address that connects wins, so the order of the array sets the
                // preference among nodes.
                return conn;
            } 
            catch (Exception ex) 
            {
                // A failure is logged only at FINE and does not stop the loop; the address is
                // marked unavailable, and the next address is tried.
                _logger.log(Level.FINE, "Exception on creating connection to address: " + adr, ex);

                if (!ignoreAvailability)
                    _availMan.setAvailability(adr, false);

				// conn is set only after createConnection returns, so this closes a connection
				// whose later steps threw.
				closeSilently(conn);
				conn = null;
            }
        }
        
        // Reaching here means every address was skipped or failed, so null is returned, and the
        // caller counts it as a failed round.
        return conn;
    }
    
	private static void closeSilently(mxsrpcClient conn)
	{
		if(conn != null)
		{
			try 
			{
				conn.close();
			}
			catch (Exception e)
			{
			}
			conn = null;
		}
	}

    private mxsrpcClient createConnection(String addr, int port, int protocol) throws OncRpcException, IOException,	UnknownHostException
    {
    	InetAddress address = InetAddress.getByName(addr);
		mxsrpcClient clientConnection = new mxsrpcClient(address, port, protocol);
		
		OncRpcClient client = clientConnection.getClient();
		
		// Strings sent to and from the server are encoded as UTF-8.
		client.setCharacterEncoding("UTF-8");
		
		//connection handler for listening self connection drop
		clientConnection.setConnectionEventHandler(_handler);

    	if(_logger.isLoggable(Level.FINE))
    		_logger.log(Level.FINE, "Created new connection, IP: "+address);
    	else if(_logger.isLoggable(Level.FINEST))
    		_logger.log(Level.FINEST, "Created new connection, IP: "+address, new RuntimeException("Called from:"));

		return clientConnection;
	}
    
    /**
     * Gives other classes in the package the same availability records that this creator updates.
     */
    AvailabilityManager getAvailabilityManager()
    {
        return _availMan;
    }
}
