/*
 * Gets work permits from a cluster's security guard over RPC, keeping one client connection that
 * is rebuilt on failure from an ordered, de-duplicated address list. The constructor connects to
 * the first address that works. getWorkPermit then loops in doGetWorkPermit, calling the guard.
 * When there is no client, the connection breaks, or the node answers that it is not a security
 * guard and names another, the loop reconnects with the list rotated and any suggested address
 * moved to the front. A read-write lock guards the client and the address list, and dispose closes
 * the client and stops further permits.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsInt32;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTarget;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resMxsWorkPermit;
import com.om.mxs.client.stubs.target;
import com.om.mxs.client.utils.StringUtils;
import com.om.mxs.util.OID;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

public abstract class SecurityGuardProxy
{
    private static final Logger _logger = Logger.getLogger(SecurityGuardProxy.class.getName());
    
    /**
     * Nonzero error codes that validateError lets through instead of throwing; with only
     * MXSERR_NOTSECGUARD here, such a reply reaches the empty-cookie check in
     * getWorkPermitFromClient and becomes a NotSecurityGuard with a suggested address.
     */
    private static final mxsErrorCode[] ACCEPTABLE_ERRORS = new mxsErrorCode[] { getError(MxsErrors.MXSERR_NOTSECGUARD) };
    /**
     * Retry budget for doGetWorkPermit, counted from its start; it is checked only after each
     * attempt and its pause, so a slow call can run past it, and at least two attempts are made
     * regardless.
     */
    private static final int WORK_PERMIT_GET_TIMEOUT_MS = 30000;
    
    private final String _clusterId;
    private final int _protocol;
    private final NodeFactoryInterfaceInternal _nf;
    private final AvailabilityManager _availManager;
    
    /**
     * The write lock guards replacing or closing _rpcClient and reordering _ips. Because the lock
     * is reentrant, setClient, closeExistingClient, putFirst and shiftIPs can take it again while
     * reconnect or dispose already hold it.
     */
    private final ReentrantReadWriteLock _clientLock = new ReentrantReadWriteLock();
    private final Lock _clientR = _clientLock.readLock();
    private final Lock _clientW = _clientLock.writeLock();
    
    /**
     * Ordered address list that is never empty; its head is the address reconnect connects to.
     */
    private final LinkedList <String>_ips = new LinkedList<String>();
    private mxsrpcClient _rpcClient;
    private boolean _disposed = false;
    /**
     * Created only to capture the stack of the first dispose call, which getWorkPermit logs if a
     * permit is requested afterwards.
     */
    private Exception _disposedFrom;
    /**
     * Volatile because reconnect writes it under the write lock while getWorkPermit reads it
     * without any lock for its error message.
     */
    private volatile String _lastSuggestedIP = null;
    
    /**
     * Cleans the addresses and connects at once; throws IllegalArgumentException when no usable
     * address remains, but a failed connection only leaves the client null for the first permit
     * request to retry.
     */
    protected SecurityGuardProxy (OID clusterID, String []addresses, int protocol, AvailabilityManager availManager, NodeFactoryInterfaceInternal nf)
    {
        _protocol  = protocol;
        _clusterId = clusterID.toString();
        _availManager = availManager;
        _nf=nf;
        {
            // trimmed, non-empty, de-duplicated addresses in their given order
    		Set<String> ips = new LinkedHashSet<String>();
            // Example: {" a", null, "", "a", "b"} gives [a, b]; the LinkedHashSet drops the second
            // "a" while keeping first-seen order.
            for(int i=0;i<addresses.length;i++) {
                String ip = addresses[i];
                if(ip != null) {
                    ip = ip.trim();
                    if(!ip.isEmpty())
                        ips.add(ip);
                }
            }
            if(ips.isEmpty())
                throw new IllegalArgumentException("IP list empty");
            _ips.addAll(ips);
        }
        if(_logger.isLoggable(Level.FINE))
            _logger.log(Level.FINE, "Creating SG with IP list: ["+StringUtils.join(_ips)+"], protocol: "+protocol);
        
        // Null when no address connected; doGetWorkPermit then calls reconnect before its first
        // RPC.
        _rpcClient = createConnection();
    }
    
    public void dispose()
    {
        _clientW.lock();
        try
        {
            // A repeated dispose returns here, so _disposedFrom keeps the stack of the first call.
            if(_disposed)
                return;
            _disposedFrom = new RuntimeException("Called from:");
            if(_rpcClient != null) {
                closeExistingClient();
            }
            _disposed = true;
        }
        finally
        {
            _clientW.unlock();
        }
    }
    
    /**
     * Never returns false: it returns true when not disposed and a client exists, and throws
     * IOException otherwise.
     */
    public boolean isConnected() throws IOException {
        final boolean connected;
        _clientR.lock();
        try
        {
            if(_disposed)
                connected = false;
            else
                connected = getClient() != null;
        }
        finally
        {
            _clientR.unlock();
        }
        if(!connected)
            throw new IOException(ClientErrorMsg.NOTCONNECTED, new TaggedIOException(MxsErrors.MXSERR_UNKNOWNNODE));
        return connected;
    }
    
    /**
     * Returns a non-null permit or throws IOException: at once when disposed, with the last
     * suggested address when retries ran out or were interrupted, or with a server error passed up
     * from the retry loop.
     */
    public WorkPermit getWorkPermit(Session session, String []ids, int type, String operation) throws IOException {
        if(_disposed) {
            if(_disposedFrom != null)
                _logger.log(Level.WARNING, "Cannot reconnect (client already disposed). Dispose request was called from: ", _disposedFrom);
            throw new IOException(ClientErrorMsg.NOTCONNECTED_CLOSED);
        }
        WorkPermit wp = null;
        {
            try {
                wp = doGetWorkPermit(session, ids, type, operation);
            } catch (Throwable e) {
                throw e;
            }
        }
        // Null here means the retry loop timed out or its sleep was interrupted.
        if(wp == null) {
            logErrorAndInternals("Cannot get new work permit");
            throw new IOException(
                    ClientErrorMsg.NOTCONNECTED_SG+
                    ". Last suggested IP: "+_lastSuggestedIP, 
                    new TaggedIOException(MxsErrors.MXSERR_UNKNOWNNODE));
        }
        return wp;
    }

    private WorkPermit doGetWorkPermit(Session session, String []ids, int type, String operation) throws IOException {
        WorkPermitParams params = new WorkPermitParams();
        params.session = session;
        params.targets = ids;
        params.type = type;
        params.operation = operation;
        
        // try till success, with some delays in between until connected to SG
        WorkPermit wp = null;
        long startAt = System.currentTimeMillis();
        long timeoutAt =  startAt + WORK_PERMIT_GET_TIMEOUT_MS;
        long now = startAt;
        
        int i = 0;
        for(;;) {
            boolean reconnect = false;
            String suggestedIP = null;
            
            // Takes a snapshot of the client so that a failure can be reported against the exact
            // client used. reconnect(null, null) only builds a client if there is still none, so a
            // client just installed by another thread is kept.
            mxsrpcClient useClient = getCurrentClient();
            if(useClient == null) {
                reconnect(null, null);
                useClient = getCurrentClient();
            }
            try {
                if(useClient == null) {
                    reconnect = true;
                } else {
                    long getAt = System.currentTimeMillis();
                    wp = getWorkPermitFromClient(params, useClient);
                    if(wp != null)
                        return wp;
                    // A null permit is logged and then handled like a broken connection.
                    String host = getCurrentHostName();
                    _logger.warning("Unexpected null work permit from host: "+host+
                            " after [ms]: "+(System.currentTimeMillis()- getAt)+
                            ". Work permit started: "+(System.currentTimeMillis()- startAt)+" ago");
                    reconnect = true;
                }
            } 
            catch(TaggedIOException e) {
                // only error 300 is swallowed and retried
                if(e.getError() != MxsErrors.MXSERR_UNKNOWN) {
                    // Any other tagged server error goes to the caller unretried. MXSERR_UNKNOWN
                    // falls through with reconnect false, so the same client is tried again after
                    // the 500 ms pause.
                    throw e;
                }
            } 
            catch(ConnectionBrokenException e) {
                String host = getCurrentHostName();
                if(_logger.isLoggable(Level.FINE)) 
                    _logger.log(Level.FINE, "Connection broken, host: "+host, e);
                reconnect = true;
            } catch(NotConnectedException e) {
                String host = getCurrentHostName();
                if(_logger.isLoggable(Level.FINE)) 
                    _logger.log(Level.FINE, "Not connected, host: "+host, e);
                reconnect = true;
            } catch(NotSecurityGuard nsge) {
                if(_logger.isLoggable(Level.FINE))
                    _logger.fine("Node is not a security guard, try instead: "+nsge.getSuggestedIP());
                suggestedIP = nsge.getSuggestedIP();
                reconnect = true;
            }
            // Short pause when a security guard was suggested, longer pause otherwise
            try {
                // Worked example: the first NotSecurityGuard (i == 0) retries with no pause, later
                // ones wait 50 ms, and every other failure, including a swallowed MXSERR_UNKNOWN,
                // waits 500 ms.
                if(suggestedIP != null)
                { // Hurried reconnect
                    if(i>0)
                        Thread.sleep(50);
                }
                else
                { // Normal reconnect
                    Thread.sleep(500);
                }
            } catch(InterruptedException e) {
                _logger.log(Level.WARNING, "Sleep during reconnect interrupted");
                Thread.currentThread().interrupt();
                // The interrupt flag is restored and wp, always null at this point, is returned,
                // so getWorkPermit throws its not-connected IOException.
                return wp;
            }
            
            i++;
            now = System.currentTimeMillis();
            if(_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE, "Tried to get work permit, how many times? {0}", i);
            }
            
            // lets try at least two times
            if(now > timeoutAt && i>1)
                break;
            // Passing the client that failed lets reconnect skip the swap when another thread has
            // already replaced it.
            if(reconnect)
                reconnect(suggestedIP, useClient);
        }
        return wp;
        
    }
    
    /**
     * Returns null when there is no client or when any step of the lookup throws; used only for
     * log messages.
     */
    private String getCurrentHostName() {
        try {
            mxsrpcClient client = getCurrentClient();
            InetAddress host = client==null? null : client.getClient().getHost();
            return host.getHostAddress();
        }
        catch(Exception e) {
            return null;
        }
    }
    
    private mxsrpcClient getCurrentClient() {
        _clientR.lock();
        try {
            return _rpcClient;
        } finally {
            _clientR.unlock();
        }
    }
    
    /**
     * Only the first of several threads that saw the same failed client replaces it. The list is
     * rotated and then the suggested address is put first. For example, [a, b, c] becomes [b, c,
     * a], and with suggestion c it becomes [c, b, a]. Exceptions are swallowed, so the client may
     * stay null and the loop will call here again.
     */
    private void reconnect(String suggestedIP, mxsrpcClient previousClient) {
        if(_logger.isLoggable(Level.FINE))
            _logger.fine("Reconnect, suggested IP: "+suggestedIP+", previous client: "+previousClient);
        mxsrpcClient client = null;
        _clientW.lock();
        try {
            mxsrpcClient current = getClient();
            if(!_disposed && (current == null || current == previousClient)) {
                // rotate the list of ips so we try a different security guard each time
                shiftIPs();
                if(suggestedIP != null && !suggestedIP.isEmpty()) {
                    putFirst(suggestedIP);
                    _lastSuggestedIP = suggestedIP;
                }
                try {
                    if(previousClient != null)
                        previousClient.close();
                } catch(Exception e) {
                    // ignored, the previous client is discarded anyway
                }
                // After shifting, without a suggestion this is the address that used to come
                // second, so a repeated failure walks through the whole list.
                String ip = _ips.getFirst();
                client = createConnectionTo(ip);
                setClient(client);
            }
        } catch(Exception e) {
            // ignored, the next attempt will retry
            return;
        }
        finally {
            _clientW.unlock();
        }
    }
    
    /**
     * Never throws IOException: an empty address, a null client from the factory or an IOException
     * all return null, and the latter two are logged.
     */
    private mxsrpcClient createConnectionTo(String ip) {
        mxsrpcClient client = null;
        if(ip == null || ip.isEmpty()) {
            _logger.warning("Invalid suggested securty guard IP: "+ip);
            ip = null;
        } else {
            try {
                client = _nf.createConnectionToAny(new String []{ip}, _protocol, _clusterId, true, 0);
                if(client == null)
                    _logger.warning("Could not create connection to suggested securty guard IP: "+ip);
            } catch(IOException ioe) {
                if(_logger.isLoggable(Level.FINE)) 
                    _logger.log(Level.FINE, "Could not connect to suggested IP: "+ip, ioe);
            }
        }
        return client;
    }
    
    /**
     * Closes whatever client is installed, possibly the one reconnect has just closed, before
     * storing the new one, which may be null.
     */
    private void setClient(mxsrpcClient client) {
        _clientW.lock();
        try {
            closeExistingClient();
            _rpcClient = client;
        } finally {
            _clientW.unlock();
        }
    }
    
    /**
     * Close errors are ignored and the field is cleared in any case, so a broken client is never
     * kept.
     */
    private void closeExistingClient() {
        _clientW.lock();
        try {
            if(_rpcClient != null) {
                try {
                    _rpcClient.close();
                } catch(Exception e) { }
                _rpcClient = null;
            }
        } finally {
            _clientW.unlock();
        }
    }
    
    /**
     * Reads the field without locking; the callers in this class already hold the read or write
     * lock.
     */
    mxsrpcClient getClient() {
        return _rpcClient;
    }
    
    /**
     * Removing the address first prevents duplicates: the list keeps its size if it already held
     * the address and grows by one if the address is new.
     */
    private void putFirst(String suggestedIP) {
        _clientW.lock();
        try {
            _ips.remove(suggestedIP);
            _ips.addFirst(suggestedIP);
            if(_logger.isLoggable(Level.FINE)) 
                _logger.log(Level.FINE, "Suggested IP was: "+suggestedIP+". Changed list of IPs, now: "+_ips);
        } finally {
            _clientW.unlock();
        }
    }
    
    /**
     * removeFirst cannot fail on an empty list, because the constructor rejects empty input and
     * putFirst always adds back what it removes.
     */
    private void shiftIPs() {
        _clientW.lock();
        try {
            String ip = _ips.removeFirst();
            _ips.addLast(ip);
            if(_logger.isLoggable(Level.FINE)) 
                _logger.log(Level.FINE, "Changed list of IPs, now: "+_ips);
        }
        finally {
            _clientW.unlock();
        }
    }
    
    /**
     * Tries each address in order under the read lock and stops at the first client that has an
     * underlying RPC client. The IOException thrown inside the loop only sends other outcomes to
     * the FINE-level logging path.
     */
    private mxsrpcClient createConnection() {
        mxsrpcClient client = null;
        _clientR.lock();
        try{
            for(String ip : _ips) {
                try {
                    if(_logger.isLoggable(Level.FINE)) 
                        _logger.log(Level.FINE, "Try to create connection to: {0}", ip);
                    
                    client = createConnectionTo(ip);
                    
                    if(client != null && client.getClient() != null)
                        break;
                    throw new IOException();
                } catch(IOException e) {
                    if(_logger.isLoggable(Level.FINE)) 
                        _logger.log(Level.FINE, "Got exception when trying to create SG connection at: "+ip, e);
                }
            }
        } finally{
            _clientR.unlock();
        }
        if(client == null)
            logErrorAndInternals("Cannot create connection to any of the IPs");
        return client;
    }
    
    /**
     * A null id array becomes a single empty-string target. For example, ids {"x", "y"} with type
     * 2 give two mxsString targets of type 2.
     */
    private static final mxsTarget createTargets(String []ids, int type) {
        if(ids == null)
            ids = new String[]{""}; 
        
        mxsTarget targets = new mxsTarget(new target());
        
        targets.value.targets = new mxsString[ids.length];
        for(int i=0;i<ids.length;i++)
            targets.value.targets[i] = new mxsString(ids[i]);
        targets.value.type = type;
        return targets;
    }
    
    /**
     * Turns the reply into a permit or into one of the signals that drive the retry loop.
     * Transport errors, a null reply and an empty cookie without a suggestion throw
     * ConnectionBrokenException, and a missing client throws NotConnectedException. A nonzero
     * error not in ACCEPTABLE_ERRORS throws TaggedIOException, and an empty cookie with
     * MXSERR_NOTSECGUARD throws NotSecurityGuard.
     */
    private WorkPermit getWorkPermitFromClient(WorkPermitParams params, mxsrpcClient sgConnection) throws NotSecurityGuard, NotConnectedException, ConnectionBrokenException, TaggedIOException {
        if(_logger.isLoggable(Level.FINE)) 
            _logger.log(Level.FINE, "getWorkPermitFromRPC() with client = {0}", sgConnection);
        WorkPermit result = null;
        
        resMxsWorkPermit rpcWP = null;
        if (sgConnection == null || sgConnection.getClient() == null)
            throw new NotConnectedException();
        
        final mxsTarget targets = createTargets(params.targets, params.type);
        try
        {
            rpcWP = sgConnection.rpcGetWorkPermit_2(params.session.get_vault(), params.session.get_user(), targets, new mxsString(params.operation));
        }
        catch (OncRpcException e)
        {
            throw new ConnectionBrokenException(e);
        }
        catch (IOException e)
        {
            throw new ConnectionBrokenException(e);
        }
        
        if (rpcWP == null)
        {
            throw new ConnectionBrokenException();
        }
        
        int error = rpcWP.value.error.value.value;

        validateError(error, ACCEPTABLE_ERRORS); 
        
        if (rpcWP.value.cookie.value.length == 0)
        {
            // an empty cookie with error 313 means this node is not a security guard
            if(error == MxsErrors.MXSERR_NOTSECGUARD)
            {
                if(rpcWP.value.nodeArray.value.length == 0) {
                    if(_logger.isLoggable(Level.FINE)) 
                        _logger.fine("Not a security guard but did not get any suggested IP");
                    throw new ConnectionBrokenException();
                }
                // Only the first listed node is used as the suggestion.
                throw new NotSecurityGuard(rpcWP.value.nodeArray.value[0].value);
            }
            else 
            {
                throw new ConnectionBrokenException();
            }
        }
        // A non-empty cookie yields a permit even when the error code was MXSERR_NOTSECGUARD.
        result=new WorkPermit(params.session, rpcWP.value, _protocol);
        
        return result;
    }
    
    /**
     * Zero means success. Example: with filters {MXSERR_NOTSECGUARD}, that code returns normally,
     * and any other nonzero code throws a TaggedIOException carrying it.
     */
    protected static void validateError(int errorCode, mxsErrorCode []filters) throws TaggedIOException {
        if(errorCode == 0)
            return;
        for (int i = 0; i < filters.length; i++) {
            if (filters[i].value.value == errorCode)
                return;
        }
        TaggedIOException ex = new TaggedIOException(errorCode);
        if(_logger.isLoggable(Level.FINE)) 
            _logger.log(Level.FINE, "TaggedIOException on validating error code: {0}", ex.getMessage());
        throw ex;
    }
    
    private static final mxsErrorCode getError(int code) {
        return new mxsErrorCode(new mxsInt32(code));
    }
    
    /**
     * Holds the arguments of one getWorkPermit call so that each retry reuses them unchanged.
     */
    private class WorkPermitParams {
        Session session;
        String []targets;
        int type;
        String operation;
    }
    
    /**
     * NotConnectedException, NotSecurityGuard and ConnectionBrokenException are caught inside
     * doGetWorkPermit and never reach callers.
     */
    private static class NotConnectedException extends Exception {
        private static final long serialVersionUID = 1813600368487555232L;
    }
    
    private static class NotSecurityGuard extends Exception {
        private static final long serialVersionUID = 5623508222523614560L;
        private final String _suggestedIP;
        
        private NotSecurityGuard(String suggestedIP) {
            _suggestedIP = suggestedIP;
        }
        
        private String getSuggestedIP() {
            return _suggestedIP;
        }
    }
    
    private static class ConnectionBrokenException extends Exception {
        private static final long serialVersionUID = 3511463021116480508L;
        
        private ConnectionBrokenException() {
        }
        
        private ConnectionBrokenException(Throwable e) {
            super(e);
        }
    }
    
    /**
     * Copies the address list under the read lock, but reads _disposed without it, since the
     * message is only diagnostic.
     */
    private void logErrorAndInternals(String msg) {
        String ips = null;
        _clientR.lock();
        try {
            ips = ""+_ips.toString();
        } catch(Exception e) {
            
        } finally {
            _clientR.unlock();
        }
        _logger.log(Level.WARNING, msg+
                        ". Proxy closed? "+_disposed+
                        ", clusterId: "+_clusterId+
                        ", protocol: "+_protocol+ 
                        ", provided IPs: "+ips+
                        ", node availability: "+_availManager);
    }
}
