/*
 * Keeps a list of worker nodes under the instance lock and hands out the cached node whose cluster
 * id, address and protocol match, connecting a new one when none has a live RPC client.
 * Connections are opened through a ConnectionCreator that is given this factory. Transport
 * failures arrive through connectionFailed, which finds the node that owns the failing stub and
 * drops it through connectionBroken.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.Client;
import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.util.OID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.ConnectionEventHandler;
import org.acplt.oncrpc.OncRpcClientStub;

/**
 * Creates the connections of one client and caches one {@link WorkNode} per (cluster id, address, protocol).
 * Drops a node whose connection failed. Thread-safe.
 */
public class NodeFactory implements NodeFactoryInterfaceInternal, ConnectionEventHandler
{
    private static final Logger _logger = Logger.getLogger(NodeFactory.class.getName());

    private final ConnectionCreator _creator = new ConnectionCreator(this);
    /**
     * Guarded by this: every read and change happens inside a synchronized method or block.
     */
    private final List<WorkNode> _nodes = new ArrayList<WorkNode>();

    public NodeFactory(Client owner)
    {
    }

    /** Splits "host" or "host:port" into host and port, the port "0" (ask the portmapper) when absent. */
    static String[] splitAddress(String address)
    {
        // Splits at the last colon, so "node1:7000" gives {"node1", "7000"} and "node1" gives
        // {"node1", "0"}.
        int i = address.lastIndexOf(':');
        return i < 0 ? new String[]{address, "0"} : new String[]{address.substring(0, i), address.substring(i + 1)};
    }

    public AvailabilityManager getAvailabilityManager()
    {
        return _creator.getAvailabilityManager();
    }

    public mxsrpcClient createConnectionToAny(String[] addresses, int protocol, String clusterId) throws IOException
    {
        return createConnectionToAny(addresses, protocol, clusterId, false, ConnectionCreator.MAX_TRIES);
    }

    /** Tries each address in order; the last one's failure goes to the caller. */
    public mxsrpcClient createConnectionToAny(String[] addresses, int protocol, String clusterId,
            boolean ignoreAvailability, int retries) throws IOException
    {
        IOException failure = null;
        for (String address : addresses)
        {
            // The creator gets a single host with a numeric port; a non-numeric port raises
            // NumberFormatException, which the IOException catch does not absorb, so the loop
            // stops there.
            String[] hp = splitAddress(address);
            try
            {
                return _creator.createConnectionToAny(new String[]{hp[0]}, Integer.parseInt(hp[1]), protocol, clusterId,
                        ignoreAvailability, retries);
            }
            catch (IOException e)
            {
                failure = e;
            }
        }
        throw failure;
    }

    public SecurityGuardProxy getSecurityGuard(String clusterId, int protocol, String[] addresses) throws IOException
    {
        OID id = new OID(clusterId);
        // -6 selects the SRPC proxy; any other protocol value gets the plain RPC proxy.
        if (protocol == -6)
        {
            return new SRPCSecurityGuardProxy(id, addresses, getAvailabilityManager(), this);
        }
        return new RPCSecurityGuardProxy(id, addresses, getAvailabilityManager(), this);
    }

    public synchronized WorkNode getWorkNode(String clusterId, int protocol, String ip) throws IOException
    {
        for (Iterator<WorkNode> it = _nodes.iterator(); it.hasNext();)
        {
            WorkNode node = it.next();
            if (node.equals(clusterId, ip, protocol))
            {
                // A matching node whose RPC client is null is removed and disposed, and the scan
                // goes on, so a fresh node replaces it below.
                if (node.get_rpcclient() != null)
                {
                    return node;
                }
                it.remove();
                node.dispose();
            }
        }
        // The connection is made while the lock is held. A node that failed to connect is never
        // cached.
        WorkNode node = new WorkNode(clusterId, ip, Integer.parseInt(splitAddress(ip)[1]), protocol, this);
        if (node.get_rpcclient() == null)
        {
            throw new TaggedIOException("Cannot connect to worker " + ip, MxsErrors.MXSERR_UNKNOWNNODE);
        }
        _nodes.add(node);
        return node;
    }

    public void connectionBroken(WorkNode node)
    {
        synchronized (this)
        {
            // Removal happens under the lock and disposal outside it; a node that is already gone
            // returns early, so a node reported broken twice is disposed only once.
            if (!_nodes.remove(node))
            {
                return;
            }
        }
        _logger.log(Level.FINE, "Dropping node: {0}", node);
        node.dispose();
    }

    /** The transport of a connection failed: drop the node that owns it. */
    public void connectionFailed(OncRpcClientStub source, Exception cause)
    {
        WorkNode failed = null;
        synchronized (this)
        {
            for (WorkNode node : _nodes)
            {
                // Matches by stub identity. connectionBroken is called after this lock is released
                // and takes it again itself.
                if (node.get_rpcclient() == source)
                {
                    failed = node;
                }
            }
        }
        if (failed != null)
        {
            connectionBroken(failed);
        }
    }

    public synchronized void dispose()
    {
        for (WorkNode node : _nodes)
        {
            node.dispose();
        }
        _nodes.clear();
    }
}
