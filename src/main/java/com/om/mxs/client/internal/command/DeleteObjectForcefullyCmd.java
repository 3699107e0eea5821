/*
 * Deletes a single object through rpcDeleteObjectForcefully_4 under the OP_DELETE_FORCEFULLY
 * operation; execute sends the only target with the current cookie and stores the returned error
 * code, with no other result to read.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Constants;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

public class DeleteObjectForcefullyCmd extends Command {
	
	public DeleteObjectForcefullyCmd(String objectId) {
		super(new String[] { objectId }, mxsTargetType.OBJECT, Constants.OP_DELETE_FORCEFULLY);
	}
	
	@Override
	protected void execute() throws IOException, OncRpcException {
		mxsErrorCode result = _worker.rpcDeleteObjectForcefully_4(new mxsString(get_targets()[0]), getCookie());
		set_errorCode(result);
	}
	
}
