/*
 * Runs a paged search for objects matching a search term via rpcSearch_2, asking for at most
 * numElements ids per page. Each execute sends the continuation cookie from the previous call,
 * starting from an empty one, and keeps the returned cookie and id list; hasMore stays true while
 * that cookie is non-empty.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Constants;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsSearchTerm;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.resMxsObjectIdList;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

public class SearchObjectsCmd  extends Command 
{
    public SearchObjectsCmd(mxsSearchTerm term, int numElements) 
    {
        super(new String[] { "" }, mxsTargetType.OBJECT, Constants.OP_SEARCH);
        _term = term;
        _numElem = new mxsUInt32(numElements);
        _searchContinuationCookie = new mxsBytes(new byte[0]);
    }
    
    protected void execute() throws IOException, OncRpcException 
    {
        _result = _worker.rpcSearch_2(_term, _searchContinuationCookie, _numElem, getCookie());
        _searchContinuationCookie = _result.value.searchCookie;
        // The work permit is rebuilt only after the first page; later pages skip it because the
        // flag is cleared.
        if (_replaceWorkPermit == true) 
        {
            _replaceWorkPermit = false;
            buildWorkPermitForWorker();
        }
        set_errorCode(_result.value.error);
    }
    
    public resMxsObjectIdList getResult() 
    {
        return _result;
    }
    
    public boolean hasMore()
    {
        return (_searchContinuationCookie.value.length > 0);
    }

    private final mxsSearchTerm _term;
    private final mxsUInt32 _numElem;
    private mxsBytes _searchContinuationCookie;
    private resMxsObjectIdList _result;
    private boolean _replaceWorkPermit = true;
}
