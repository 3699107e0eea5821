/*
 * Opens an object for writing through rpcOpenInModeExt_3 with a caller-chosen offset, attributes
 * and mode, and keeps the transaction id and the server's info string decoded as ';'-separated
 * Params. Everything sent is prepared in the constructor, so execute only issues the RPC and reads
 * back the reply. The asynchronous flag is only stored for callers to read and does not change the
 * request.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.stubs.mxsCapability;
import com.om.mxs.client.stubs.mxsCapabilityList;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsMetadataListV2;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.resMxsTransaction;
import com.om.mxs.client.utils.Params;

import java.io.IOException;
import java.util.logging.Level;

import org.acplt.oncrpc.OncRpcException;

public class OpenWriteExtCmd extends Command 
{
    public OpenWriteExtCmd(final String oid, final long offset, final Attribute[] attributes, 
            String operation, int mode, boolean async)
    {
        super(new String[] { oid }, mxsTargetType.OBJECT, operation);
        
        if (get_logger().isLoggable(Level.FINE)) {
            get_logger().fine("OpenWriteCmd for objectId: " + oid + " offset: " 
                         + offset + ", mode: " + mode + ", asynchronous? " + async);
        }
        
        _mode = mode;
        _async = async;
        _offset = new mxsInt64(offset);
        _metadataList = MetadataConversion.encodeToList(attributes);
        // No capabilities are ever offered; the list is always empty.
        _capabilityList = new mxsCapabilityList(new mxsCapability[0]);
    }
    
    protected void execute() throws IOException, OncRpcException 
    {
        final resMxsTransaction transaction = 
                  _worker.rpcOpenInModeExt_3(new mxsString(get_targets()[0]), 
                                             _offset, 
                                             _metadataList, 
                                             _capabilityList, 
                                             new mxsUInt32(_mode), 
                                             getCookie());
        
        // A null reply is thrown as a plain IOException naming the object, before any field is
        // read.
        if (transaction == null) {
            throw new IOException("OpenWriteExtCmd: result: transaction = null for object: " + get_targets()[0]);
        }
        // The id and Params are stored before set_errorCode, so they are kept even when the reply
        // carries an error.
        _txId = transaction.value.id.value;
        
        _params = Params.decode(transaction.value.info.value, ";");
        
        buildWorkPermitForWorker();
        set_errorCode(transaction.value.error);
    }
    
    public boolean isAsynchronous() {
        return _async;
    }
    
    public int getMode() {
        return _mode;
    }
    
    /**
     * Returns 0, and getParams returns null, until execute has completed.
     */
    public long getTx() 
    {
        return _txId;
    }
    
    public Params getParams() {
        return _params;
    }
    
    /**
     * Returns the offset given to the constructor, not any position reached since.
     */
    public long getInitialOffset() {
        return _offset.value;
    }
    
    private final mxsInt64           _offset;
    private final mxsMetadataListV2  _metadataList;
    private final mxsCapabilityList  _capabilityList;
    private final int                _mode;
    private final boolean            _async;
    
    private long                     _txId;
    private Params                   _params;
}
