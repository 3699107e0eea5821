/*
 * Tracks availability per IP address in a map guarded by the instance lock. An IP seen for the
 * first time is recorded as available. setAvailability(false) stamps the failure time only when
 * the node goes from available to unavailable, so repeated failures do not extend its lock.
 * isAvailable reports an unavailable node as available again once more than lockTimeMs has passed
 * since that stamp, and flips its state back. Node asks this manager before it tries to connect.
 */
package com.om.mxs.client.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manager for storing availability states of multiple nodes (represented by IP address).
 * After temporal unavailability for the specified period marks the node as available.
 * If node is available, maintains its state.
 * *
 */
class AvailabilityManager
{
    private static final Logger _logger = Logger.getLogger(AvailabilityManager.class.getName());

    // entries are never removed
    private final Map<String,Availability> _nodes = new HashMap<String, Availability>();
    /**
     * Length of the lock window in milliseconds. For example, with 5000 a node that failed at time
     * t reports unavailable until the clock passes t + 5000.
     */
    private final long lockTimeMs;

    AvailabilityManager(long lockTimeMs)
    {
        super();
        this.lockTimeMs = lockTimeMs;
    }
    
    synchronized void setAvailability(String ip, boolean available)
    {        
        Availability av = _nodes.get(ip);
        if(av == null)
        {
            av = new Availability();
            if(_logger.isLoggable(Level.FINEST))
                _logger.log(Level.FINEST, "Availability doesn't exist for " + ip + ", creating new one");
            _nodes.put(ip, av);
        }

        // Only the true-to-false transition records the time. Further false calls keep the first
        // stamp, so the window counts from the first failure.
        if(av._bAvailable && !available)
            av._lastFailure = System.currentTimeMillis();
        av._bAvailable = available;

        if(_logger.isLoggable(Level.FINEST))
            _logger.log(Level.FINEST, "Set IP " + ip + " available = " + available);
    }


    /**
     * This method is not synchronized itself, but each per-IP call takes the lock. It returns true
     * as soon as any address is available, and false for an empty array.
     */
    boolean isAvailable(String[] ips)
    {
        for(int i =0;i< ips.length;i++)
        {
           if(isAvailable(ips[i]))
               return true;
        }
        return false;
    }
    
    synchronized boolean isAvailable(String ip)
    {
        Availability av = _nodes.get(ip);
        if(av == null)
        {
            // An unknown IP is registered as available; the nested synchronized call re-enters the
            // lock this thread already holds.
            setAvailability(ip, true);
            return true;
        }
        
        if(av._bAvailable)
            return true;
        
        long diff = System.currentTimeMillis() - av._lastFailure;
        
        // The comparison is strictly greater than. With lockTimeMs 5000 and a failure at 1000, a
        // check at 6000 gives diff 5000 and stays locked, while a check at 6001 unlocks.
        if( diff > lockTimeMs )
        {
            if(_logger.isLoggable(Level.FINEST))
                _logger.log(Level.FINEST, "isAvailable(): timeout expired, unlocking node {0}", ip);
            // _lastFailure is left as it is; the next failure overwrites it because the state is
            // true again.
            av._bAvailable = true;
            return true;
        }
        else
        {
            if(_logger.isLoggable(Level.FINEST))
                _logger.log(Level.FINEST, "isAvailable(): node {0} still locked, last failure: " +av._lastFailure+", passed [ms] "+diff, ip);
            return false;
        }
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        long now = System.currentTimeMillis();
        return "AvailabilityManager, now: "+now+" [_nodes=" + _nodes + ", lockTimeMs=" + lockTimeMs + "]";
    }

    private static class Availability
    {
        private boolean _bAvailable = true;
        private long _lastFailure = 0;
        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return "Availability [avail=" + _bAvailable + ", failedAt=" + _lastFailure + "]";
        }
    }
}
