/*
 * Opens an object for writing through rpcOpenInMode_3 with a caller-chosen offset, attributes,
 * capabilities and mode, falling back to rpcOpenWrite_3 when the server rejects that procedure.
 * The constructor fills every field and then always throws a RuntimeException, so no instance is
 * returned from it. execute records the transaction id, node and error code once an open procedure
 * has replied.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.Constants;
import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.stubs.mxsBool;
import com.om.mxs.client.stubs.mxsCapability;
import com.om.mxs.client.stubs.mxsCapabilityList;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsMetadataListV2;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.resMxsTransactionId;

import java.io.IOException;
import java.util.logging.Level;

import org.acplt.oncrpc.OncRpcException;

/**
 * Use {@link OpenWriteExtCmd}. Deprecated in 2.7.
 */
@Deprecated
public class OpenWriteCmd extends Command 
{
    public OpenWriteCmd(String objectId, long offset, final Attribute[] attributes, 
            mxsCapability[] capabilities, String operation, int mode) 
    {
        // A null object id becomes a single empty-string target so the target array always holds
        // one element.
        super((objectId == null) ? new String[] { "" } : new String[] { objectId }, 
        		mxsTargetType.OBJECT, operation);
        
        if (get_logger().isLoggable(Level.FINE)) {
            get_logger().fine("OpenWriteCmd for objectId: " + objectId + " offset: " 
                    + offset + ", mode: " + mode);
        }
        
        _mode = mode;
        _offset = new mxsInt64(offset);

        if (attributes == null) {
            // avoid NPE
            _metadataList = MetadataConversion.encodeToList(new Attribute[0]);
        } else {
        	_metadataList = MetadataConversion.encodeToList(attributes);
        }
        _capabilityList = new mxsCapabilityList(capabilities);
        
        throw new RuntimeException("Deprecated in 2.7. Programmers error, should use rpcOpenInModeExt");
    }
    
    protected void execute() throws IOException, OncRpcException 
    {
        resMxsTransactionId transactionId = null;
        try 
        {
            transactionId = _worker.rpcOpenInMode_3(new mxsString(get_targets()[0]), 
                _offset, _metadataList, _capabilityList, new mxsUInt32(_mode), getCookie());
        } 
        catch (OncRpcException e) 
        {
            // Only this one reason code leads to the fallback; every other OncRpcException is
            // rethrown unchanged.
            if (e.getReason() != 10) {
                throw e;
            }
            
            get_logger().log(Level.FINE, "OpenWriteMode procedure not available "
                    + "- old server, trying openWrite method. Mode was: " + _mode);

            // The fallback passes mxsBool(true) along with the same offset, metadata and
            // capabilities as the first attempt.
            if (_mode == Constants.OPEN_WRITE_CREATE) {
                /* 
                 * Only mode 1 can fall back to the older OpenWrite procedure;
                 * other modes are not supported by it.
                 */

                transactionId = _worker.rpcOpenWrite_3(new mxsString(get_targets()[0]), 
                        _offset, _metadataList, _capabilityList, new mxsBool(true), getCookie());                
            }
            else {
                get_logger().log(Level.FINE, "Can not do openWrite operation for mode: " 
                        + _mode + ", operation not supported");
                // the server lacks the procedure needed for this mode
                throw new TaggedIOException(MxsErrors.MXSERR_OPERATIONNOTSUPPORTED);
            }
        }
        
        // A null reply from either open procedure is logged and thrown as a plain IOException.
        if (transactionId == null) {
            final String msg = "OpenWriteCmd: result: transactionId = null";
            get_logger().log(Level.WARNING, msg);
            throw new IOException(msg);
        }
        
        // Unlike the other open commands, the error code is recorded last, after the permit, id
        // and node.
        buildWorkPermitForWorker();
        _txid = transactionId.value.id.value;
        _node = getNode();
        set_errorCode(transactionId.value.error);
    }
    
    
    /**
     * Returns 0 until execute has completed.
     */
    public long getResult() 
    {
        return _txid;
    }
    
    private final mxsInt64 _offset;
    private final mxsMetadataListV2 _metadataList;
    private final mxsCapabilityList _capabilityList;
    private final int _mode;
    private long _txid;
}
