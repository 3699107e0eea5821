/*
 * Fetches the value of one metadata key on one object. The key is encoded with
 * MetadataConversion.encode before the RPC, and the reply buffer and error code are kept in
 * _result, which every getter reads, so none of them may be called before execute.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.Constants;
import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.resMxsBytes;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

public class GetMetadataValueCmd extends Command 
{
    private final String _key;
    private resMxsBytes _result;
    
    public GetMetadataValueCmd(String objectId, String key) 
    {
        super(new String[] { objectId }, mxsTargetType.OBJECT, Constants.OP_READ);
        _key = key;
    }
    
    
    protected void execute() throws IOException, OncRpcException
    {
        mxsBytes cookie = getCookie();
        _result = _worker.rpcGetMetadataValue_2(new mxsString(get_targets()[0]), 
        		MetadataConversion.encode(_key), cookie);
        set_errorCode(_result.value.error);
    }
    
    public resMxsBytes getResult() 
    {
        return _result;
    }
    
    public byte[] getValueBytes() 
    {
        return _result.value.buffer.value;
    }
    
    /**
     * Reads the same error field that execute passes to set_errorCode.
     */
    public int getErrorCode()
    {
    	return _result.value.error.value.value;
    }
    
    /**
     * A value whose buffer has length 0 gives false, the same test getDecodedAttribute uses to
     * return null.
     */
    public boolean hasAttribute() 
    {
    	// possibility that the attribute doesn't exist.
        return _result.value.buffer.value.length > 0;
    }
    
    /**
     * Wraps the raw value returned by the server in an Attribute instance and
     * returns its decoded byte array, or null when no value was returned.
     */
    public byte[] getDecodedAttribute()
    {
    	if (_result.value.buffer.value.length > 0)
        {
    		Attribute attr = new Attribute(_key, _result.value.buffer.value, true, true);
    		return attr.getDecodedValue();
        }
    	
    	return null;
    }
}
