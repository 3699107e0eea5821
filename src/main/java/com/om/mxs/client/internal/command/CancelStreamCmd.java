package com.om.mxs.client.internal.command;

import com.om.mxs.client.Constants;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Cancel a stream 
 */
public class CancelStreamCmd extends Command {

	/** Transaction Id of the Readid */
	private final long _txId;
	
	/**
	 * Cancel a stream for a tx id and an object to close 
	 * 
	 * @param objectId	object to close
	 * @param transactionId	tx id of the open read operation
	 * @param cookie 
	 */
	public CancelStreamCmd(String objectId, long transactionId, byte[] cookie) {
		super(new String[] {objectId}, mxsTargetType.OBJECT, Constants.OP_READ);
		// The cookie comes from the caller instead of from a work permit, so the stream is
		// cancelled with the cookie it was opened under.
		setCookie(new mxsBytes(cookie));
		_txId = transactionId;
	}

	
	@Override
	protected void execute() throws IOException, OncRpcException {
		// The transaction id is wrapped on each call; the cookie is the one set in the
		// constructor.
		mxsErrorCode result = _worker.rpcCancelStream_2(new mxsInt64(_txId), getCookie());
		set_errorCode(result);
	}
	
}
