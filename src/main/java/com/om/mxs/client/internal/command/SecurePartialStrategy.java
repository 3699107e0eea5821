/*
 * Executes every command with one permit fixed at construction, overwriting any permit the command
 * already holds, before passing it to executeCommandWithPermit.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.NodeFactoryInterface;
import com.om.mxs.client.internal.Session;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkPermit;

import java.io.IOException;

/**
 * Will never request a work permit. Instead it will execute all commands with a specific
 * given work permit.
 */
class SecurePartialStrategy extends Strategy
{
    private final WorkPermit permit;
    
    SecurePartialStrategy(Session session, WorkPermit permit, NodeFactoryInterface nodefactory) 
    {
        super(session, nodefactory);
        this.permit = permit;
    }
    
    @Override
    protected void executeCommand(Command cmd) throws IOException
    {
        // A null permit is only detected here, per command, not in the constructor; each such call
        // logs and throws MXSERR_INVALIDOPERATION.
        if (permit == null) {
            _logger.warning("Null permit in command: " + cmd);
            throw new TaggedIOException(MxsErrors.MXSERR_INVALIDOPERATION);
        }
        cmd.setWorkPermit( permit );
        executeCommandWithPermit(cmd);
    }
}
