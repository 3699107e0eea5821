/*
 * Reads an object's metadata in pages of at most the requested size. Each execute sends the
 * continuation cookie from the previous call, starting from an empty one, and keeps the returned
 * cookie and attribute array. Callers repeat execute while hasMore is true and drain each page
 * with populateWithNotRemoved.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.Constants;
import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.stubs.mxsAttributeV2;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.resMxsMetadataListV2;

import java.io.IOException;
import java.util.Collection;

import org.acplt.oncrpc.OncRpcException;

public class GetMetadataListCmd extends Command 
{
    private final int _nbrOfElements;
    /**
     * Cleared on the first execute so that buildWorkPermitForWorker runs once per command, not
     * once per page.
     */
    private boolean _replaceWorkPermit = true;
    private resMxsMetadataListV2 _result;
    private mxsBytes _listContinuationCookie;
    
    public GetMetadataListCmd(String objectId, int nbrOfElements) 
    {
        super(new String[] { objectId }, mxsTargetType.OBJECT, Constants.OP_READ);
        _nbrOfElements = nbrOfElements;
        _listContinuationCookie = EMPTY_COOKIE;
    }
    
    protected void execute() throws IOException, OncRpcException
    {
        _result = _worker.rpcGetMetadataList_3(new mxsString(get_targets()[0]), 
                _listContinuationCookie, new mxsUInt32(_nbrOfElements), getCookie());
        // Stored before the error code is recorded so the next call continues where this page
        // ended; an empty returned cookie makes hasMore false.
        _listContinuationCookie = _result.value.metadataCookie;
        if (_replaceWorkPermit == true) 
        {
            _replaceWorkPermit = false;
            buildWorkPermitForWorker();
        }
        set_errorCode(_result.value.error);
    }
    
    /**
     * Only valid after execute, since _result is null before it.
     */
    public int getResultSize() 
    {
        return _result.value.metadata.value.length;
    }
    
    public void populateWithNotRemoved(Collection<Attribute> c) 
    {
        int len = getResultSize();
        if (len == 0) return;

        mxsAttributeV2[] attrs = _result.value.metadata.value;
        MetadataConversion.populateExcludeRemoved(c, attrs);
    }

    public boolean isEof()
    {
        return get_errorCode().value.value == MxsErrors.MXSERR_EOF;
    }
    
    public boolean hasMore()
    {
        return (_listContinuationCookie.value.length > 0);
    }
    
    private static final mxsBytes EMPTY_COOKIE = new mxsBytes(new byte[0]);
}
