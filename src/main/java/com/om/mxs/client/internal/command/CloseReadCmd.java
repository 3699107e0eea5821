package com.om.mxs.client.internal.command;

import com.om.mxs.client.Constants;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Close a read command for an object 
 */
public class CloseReadCmd extends Command {

	/** Transaction Id of the Readid */
	private final long _txId;
	
	/**
	 * Close a read operation for a tx id and an object to close 
	 * 
	 * @param objectId	object to close
	 * @param transactionId	tx id of the open read operation
	 * @param cookie	authentication cookie
	 */
	public CloseReadCmd(String objectId, long transactionId, mxsBytes cookie) {
		super(new String[] {objectId}, mxsTargetType.OBJECT, Constants.OP_READ);
		// The cookie is supplied by the caller and not taken from a work permit, so the read is
		// closed with the cookie of the read it ends.
		setCookie(cookie);
		_txId = transactionId;
	}

	
	@Override
	protected void execute() throws IOException, OncRpcException {
		// Only the transaction id and cookie go to the server; the object id serves solely as the
		// command target.
		mxsErrorCode result = _worker.rpcCloseRead_2(new mxsInt64(_txId), getCookie());
		set_errorCode(result);
	}
	
}
