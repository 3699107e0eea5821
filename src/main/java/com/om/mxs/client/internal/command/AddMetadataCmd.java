package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.Constants;
import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsMetadataListV2;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to add metadata to an object
 */
public class AddMetadataCmd extends Command {

    /** Metadata */
    private final mxsMetadataListV2 _attrsList;

    
    /**
     * Create an add metadata command for an object
     * 
     * @param objectId	objectId of the object
     * @param attribute	attribute to set
     */
    AddMetadataCmd(String objectId, Attribute attribute) {
        // A single attribute is wrapped in a one-element array, so all paths share one encoding.
        this(objectId, new Attribute[] { attribute } );
    }

    
    /**
     * Create an add metadata command for an object
     * 
     * @param objectId	objectId of the object
     * @param attributes	attributes to set
     */
    AddMetadataCmd(String objectId, Attribute[] attributes) {
        this(objectId, mxsTargetType.OBJECT, attributes);
    }

    /**
     * Create an add metadata command for a target
     * 
     * @param target	target
     * @param targetType	type of the target
     * @param attributes	attributes to set
     */
    AddMetadataCmd(String target, int targetType, Attribute[] attributes) {
        super(new String[] { target }, targetType, Constants.OP_UPDATE);
        // The attributes are encoded once, at construction. Every execution, retries included,
        // sends the same list, and encoding problems show up when the command is created.
        _attrsList = MetadataConversion.encodeToList(attributes);
    }
    
    @Override
    protected void execute() throws IOException, OncRpcException {
        // Only the first target is used; every constructor passes exactly one.
        mxsString target = new mxsString(get_targets()[0]);
        mxsErrorCode code = _worker.rpcAddMetadataList_3(target, _attrsList, getCookie());
        set_errorCode(code);
    }
    
    /**
     * The result is just the server error code recorded by execute.
     */
    protected mxsErrorCode getResult() {
        return get_errorCode();
    }
}
