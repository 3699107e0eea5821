/*
 * Opens an object for reading from a caller-given offset through rpcOpenRead_2 and keeps the
 * returned transaction id, asking for a fixed block size.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Constants;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.resMxsTransactionId;

import java.io.IOException;
import java.util.logging.Level;

import org.acplt.oncrpc.OncRpcException;

public class OpenReadCmd extends Command 
{
    public OpenReadCmd(String objectId, long offset) 
    {
        super(new String[] { objectId }, mxsTargetType.OBJECT, Constants.OP_READ);
        _objectOffset = offset;
    }
    
    protected void execute() throws IOException, OncRpcException 
    {
        String objectId = get_targets()[0];
        resMxsTransactionId transactionId = 
            _worker.rpcOpenRead_2(new mxsString(objectId), new mxsInt64(_objectOffset), new mxsUInt32(_blockSize), getCookie());

        // A null reply is logged and thrown as a plain IOException, without a tagged error code.
        if (transactionId == null) {
            final String msg = "OpenReadCmd: result: transactionId = null";
            get_logger().log(Level.WARNING, msg);
            throw new IOException(msg);
        }
        
        set_errorCode(transactionId.value.error);
        buildWorkPermitForWorker(); 
        _transactionId = transactionId.value.id.value;
    }
    
    /**
     * Returns 0 until execute has completed.
     */
    public long getResult() 
    {
        return _transactionId;
    }
    
    private long _transactionId;
    /**
     * 64 * 1024 = 65536 bytes, sent with every open; no constructor argument changes it.
     */
    private final int _blockSize = 64 * 1024;
    private final long _objectOffset;
}
