/*
 * Holds one node's IP, port, protocol and cluster id together with a lazily created RPC client,
 * and keeps that client usable. isConnected first asks the factory's shared AvailabilityManager
 * whether the address is locked out. It then pings over the current client, creating or replacing
 * the client through the factory when it is missing or when the ping throws. Every failure path
 * marks the address unavailable, which blocks further attempts until the lock window passes.
 * isConnected, get_rpcclient and set_rpcclient all synchronize on the node, and set_rpcclient
 * closes the previously held client whenever it is replaced.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.stubs.mxsrpcClient;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

/**
 * Represents a connection to a single node, which is either created or has already been created.
 * After connection recreation stores the actual instance of the connection, which is replaced in
 * threads using nodes. Thread-safe.
 * *
 */
abstract class Node
{
    protected static final Logger _logger = Logger.getLogger(Node.class.getName()); 

    private final String _clusterId;
	private final String _ip;
	private final int _protocol;
	private final int _port;
    
    protected final NodeFactoryInterfaceInternal _nf;
    protected final AvailabilityManager _availMan;

	private mxsrpcClient _rpcclient;
	
	/**
	 * The no-argument constructor leaves _nf and _availMan null, so a subclass built this way must
	 * not reach isConnected or setAvailability, which dereference _availMan.
	 */
	protected Node()
	{
		_clusterId = "";
		_protocol = 0;
		_port = 0;
		_ip = null;
        _availMan = null;
		_nf = null;
	}

	/**
	 * A null cluster id becomes an empty string, so the equals overloads can call
	 * get_clusterId().equals safely. A null or empty IP throws NullPointerException. nf must be
	 * non-null because its availability manager is read here.
	 */
	Node(String clusterId, String ip, int port, int protocol, NodeFactoryInterfaceInternal nf)
	{
		if(clusterId == null)
			clusterId = "";
	    _clusterId = clusterId;
		if(ip == null || ip.isEmpty())
			throw new NullPointerException("IP is null or empty");
		_ip = ip; 
		_port = port;
		_protocol = protocol;
        _nf = nf;
        _availMan = _nf.getAvailabilityManager();
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		// When the node is garbage collected, dispose releases any client it still holds.
		dispose();
		super.finalize();
	}
    
	void dispose()
	{
        _logger.log(Level.FINE, "Disposing node: {0}", getAddresses());
        
        // Passing null through set_rpcclient closes the current client. The node can still
        // reconnect lazily on the next isConnected.
        set_rpcclient(null);
	}
    
    /**
     * Lazily initialize aka re-connect
     * @return true if connected to the node, either created or has already been created
     * @throws IOException 
     */
    synchronized boolean isConnected() throws IOException
    {
        mxsrpcClient rpcclient = null;
        // avoid connection creation (possible 2 * timeout) if only ping is needed
        if(!_availMan.isAvailable(getAddresses()))
            return false;

        boolean connected = false;
        rpcclient = get_rpcclient();
        
        if (rpcclient == null)
        {
            _logger.log(Level.FINEST, "rpcclient == null (was closed?), creating a new one to: {0}", getAddresses());

            try
            {
                // No client is held yet, so a fresh connection is created and pinged. If creation
                // or the ping throws, the catch closes and drops the new client and nothing is
                // stored, leaving rpcclient null so the method ends with the NOTCONNECTED
                // exception.
                rpcclient = _nf.createConnectionToAny(new String[]{getAddresses()}, get_protocol(), get_clusterId());
                connected = pingUsingClient(rpcclient);
                // setting even disconnected here - in order to preserve created socket connection without opened rpc-Connection
                set_rpcclient(rpcclient);
            }
            catch (Exception e)
            {
                _logger.log(Level.WARNING, "Cannot contact with: "+getAddresses()+". Exception: "+e.getMessage());
                try
                {
                    if(rpcclient != null)
                    {
                        rpcclient.close();
                    }
                    rpcclient = null;
                }
                catch (Throwable e1)
                {
                    _logger.log(Level.FINE, "Exception on close operation with recreated client: "+rpcclient+". Exception: "+e1.getMessage());
                    rpcclient = null;
                }
            }
        }
        else
        {
            try
            {
                // A ping that returns an unexpected value only yields false. Only an exception
                // triggers a replacement connection.
                connected = pingUsingClient(rpcclient);
            }
            catch (Exception e)
            {
                String ip = null;
                if(rpcclient.getClient() != null)
                    ip = rpcclient.getClient().getHost().getHostAddress();
                    
                _logger.log(Level.WARNING, "Exception during pinging using connection: "+rpcclient+" with IP "+ip+".\nException: "+e.getMessage()+". Node: "+this);
                    
                try
                {
                    // On failure, whichever client rpcclient refers to is closed and dropped: the
                    // old one if creation threw, or the new one if the ping threw. The finally
                    // block stores the outcome, and set_rpcclient closes the previously stored
                    // client when it differs.
                    rpcclient = createConnection();
                    connected = pingUsingClient(rpcclient);
                }
                catch (Exception e1)
                {
                    _logger.log(Level.WARNING, "Exception during pinging with new connection: "+rpcclient+". Exception: "+e1.getMessage());
                    try
                    {
                        rpcclient.close();
                        rpcclient = null;
                    }
                    catch (Exception e2)
                    {
                        _logger.log(Level.WARNING, "Exception on close operation with new connection: "+rpcclient+". Exception: "+e2.getMessage());
                        rpcclient = null;
                    }
                }
                finally
                {
                    set_rpcclient(rpcclient);
                }
            }
        }
        
        // Ending with no client marks the node unavailable and throws. Ending with a client whose
        // ping answered wrongly also marks it unavailable, but returns false. Either way,
        // isConnected returns false without contacting the node until lockTimeMs has passed.
        if(rpcclient == null)
        {
            _logger.log(Level.WARNING, "Return NOTCONNECTED exception for node: {0}", getAddressesStr());
            setAvailability(false);
            throw new IOException(ClientErrorMsg.NOTCONNECTED);
        }
        else
        {
            if(!connected)
            {
                setAvailability(false);
            }
            return connected;
        }
    }
	
	private static boolean pingUsingClient(mxsrpcClient connection) throws OncRpcException, IOException
	{
		// The ping sends 3 and expects the same value echoed back. Any other reply counts as not
		// connected, while transport errors propagate as exceptions to the retry logic in
		// isConnected.
		int val = 3;
		int res = connection.rpcPing_2(val);
		if(res == val)
			return true;
		else
		{
	        _logger.log(Level.FINE, "Unexpected value = "+res+" instead of "+val+" on pinging");
			return false;
		}
	}
	
	private void setAvailability(boolean available)
	{
	    _availMan.setAvailability(getAddresses(), available);
	}

	protected String get_clusterId()
	{
		return _clusterId;
	}

	public synchronized mxsrpcClient get_rpcclient()
	{
		return _rpcclient;
	}
	
	synchronized void set_rpcclient(mxsrpcClient rpcclient)
	{
	    // The comparison is by identity, so storing the same client again does nothing and does
	    // not close it. A failed close is only logged at FINE, and the field is replaced anyway.
	    if(rpcclient != _rpcclient)
        {
	        _logger.log(Level.FINE, this+": Changing RPC client to: "+rpcclient);
        
	        try
	        {
	            if(_rpcclient != null)
	                _rpcclient.close();
	        }
	        catch(Exception e)
	        {
	            _logger.log(Level.FINE, this+"Exception on closing "+_rpcclient+". "+e.getMessage());
	        }
	        
            _rpcclient = rpcclient;
        }
	}

	protected int get_protocol()
	{
		return _protocol;
	}

	protected int get_port()
	{
		return _port;
	}

	/**
	 * Both address getters return the single IP, so the array passed to the factory holds only
	 * this node's address.
	 */
	public String getAddresses()
	{
		return _ip;
	}

	public String getAddressesStr()
	{
	    return _ip;
	}

	protected mxsrpcClient createConnection() throws IOException 
	{
		return _nf.createConnectionToAny(new String[]{getAddresses()}, get_protocol(), get_clusterId());
	}

    /**
     * These equals overloads compare the IP string and the protocol; the three-argument and Node
     * forms also require an equal cluster id. The port is not compared, and none of them overrides
     * Object.equals.
     */
    protected boolean equals(String address, int protocol)
    {
        if (getAddressesStr().equals(address))
        {
            if (get_protocol() == protocol)
                return true;
            return false;
        }
        return false;
    }
    
	protected boolean equals(String clusterId, String address, int protocol)
    {
        if (getAddressesStr().equals(address))
        {
            if (get_protocol() == protocol && get_clusterId().equals(clusterId))
                return true;
            return false;
        }
        return false;
    }

    protected boolean equals(Node nodeGate)
    {
        if (getAddressesStr().equals(nodeGate.getAddressesStr()))
        {
            if (get_protocol() == nodeGate.get_protocol() && get_clusterId().equals(nodeGate.get_clusterId()))
                return true;
            return false;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return super.toString()+":[_clusterId="+_clusterId+", _ip="+_ip+", _protocol="+_protocol+", _port="+_port+", _rpcclient="+_rpcclient+"]";
    }
}
