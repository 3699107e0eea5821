/*
 * Removes one metadata key from one object under the OP_UPDATE operation. The key is encoded with
 * MetadataConversion.encode, as for value lookups, and only the returned error code is kept; there
 * is no result to read.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Constants;
import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

public class RemoveMetadataCmd extends Command 
{
    private String _key;
    
    public RemoveMetadataCmd(String objectId, String key) 
    {
        super(new String[] { objectId }, mxsTargetType.OBJECT, Constants.OP_UPDATE);
        _key = key;
    }
    
    protected void execute() throws IOException, OncRpcException 
    {
        mxsErrorCode code = _worker.rpcRemoveMetadata_2(new mxsString(get_targets()[0]), 
        				MetadataConversion.encode(_key), getCookie());
        set_errorCode(code);
    }
}
