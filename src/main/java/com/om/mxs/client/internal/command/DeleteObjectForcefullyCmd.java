package com.om.mxs.client.internal.command;

import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsString;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

public class DeleteObjectForcefullyCmd extends Command {
	
	public DeleteObjectForcefullyCmd(String objectId) {
		super(new String[] { objectId }, 2, "operation.deleteforcefully");
	}
	
	@Override
	protected void execute() throws IOException, OncRpcException {
		mxsErrorCode result = _worker.rpcDeleteObjectForcefully_4(new mxsString(get_targets()[0]), getCookie());
		set_errorCode(result);
	}
	
}
