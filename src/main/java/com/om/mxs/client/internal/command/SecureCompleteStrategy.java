/*
 * Executes commands after making sure each carries a work permit: executeCommand first runs
 * setupPermit, then hands the command to executeCommandWithPermit. A command that already has a
 * permit is left untouched; otherwise the security guard connection is asked for one, keyed by
 * session, targets, target type and operation.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.NodeFactoryInterface;
import com.om.mxs.client.internal.SecurityGuardProxy;
import com.om.mxs.client.internal.Session;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkPermit;

import java.io.IOException;
import java.util.logging.Level;

/**
 * Requests a work permit from the security guard for each command that does not already carry one.
 */
class SecureCompleteStrategy extends Strategy
{
    private static final long RETRY_GET_WP_AFTER_MS = 250;
    private static final int  MAX_TRIES             = 4;
    
    SecureCompleteStrategy(Session session, SecurityGuardProxy sgConnection, NodeFactoryInterface nodefactory) 
    {
        super(session, nodefactory);
        _sgConnection = sgConnection;
    }
    
    @Override
    protected void executeCommand(Command cmd) throws IOException
    {
        setupPermit(cmd);
        executeCommandWithPermit(cmd);
    }
    
    
    void setupPermit(Command cmd) throws TaggedIOException, IOException
    {
        if (cmd.getWorkPermit() == null) 
        {
            if (_sgConnection != null) 
            {
                WorkPermit wp = null;
                int tries = 0;
                // At most MAX_TRIES = 4 requests, with a 250 ms sleep after each null result
                // except the last, so up to 750 ms of waiting.
                do { // retry to get the work permit a limited amount of time.
                    wp = _sgConnection.getWorkPermit(getSession(), cmd.get_targets(), cmd.get_targetType(), cmd.get_operation());
                    tries++;
                    if (wp == null && tries < MAX_TRIES) {
                        try { Thread.sleep( RETRY_GET_WP_AFTER_MS ); }
                        catch (InterruptedException e) {
                            // The interrupt flag is restored before the IOException so callers
                            // further up still see the interrupt.
                            Thread.currentThread().interrupt();
                            throw new IOException("Operation interrupted!", e);
                        }
                    }
                } while (wp == null && tries < MAX_TRIES);
                
                // The permit from the last attempt is stored even if it is null, and the cookie is
                // cleared.
                cmd.setWorkPermit(wp);
                cmd.setCookie(null);
            }
            else
            {
                _logger.log(Level.WARNING, "Security guard connection is null, could not execute get the work permit");
                // Without a guard connection no permit can be fetched, so the command stops here
                // with MXSERR_UNKNOWNNODE.
                throw new TaggedIOException(MxsErrors.MXSERR_UNKNOWNNODE);
            }
        }
    }
    
    private final SecurityGuardProxy _sgConnection;
}
