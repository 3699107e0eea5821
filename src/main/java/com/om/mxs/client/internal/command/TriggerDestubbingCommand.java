/*
 * Sends a background make-online request for one object and records the server's reply. The
 * constructor fixes the single object target and operation code. Strategy sets the node and then
 * calls execute, possibly once per node and retry, and reads the stored error code, where zero
 * means success. getResult may be called only after execute has stored a response.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Constants;
import com.om.mxs.client.japi.async.OperationInitFactory;
import com.om.mxs.client.japi.async.OperationInitResult;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.resMxsAsyncOperationResponse;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * The command tries to trigger makeOnline on object 
 */
public class TriggerDestubbingCommand extends Command {
	
	private resMxsAsyncOperationResponse _res;
	
	TriggerDestubbingCommand(String objectId) {
		// Java requires the super call first, so the id check runs only after the target array has
		// been built.
		super(new String[]{objectId}, mxsTargetType.OBJECT, Constants.OP_MAKEONLINE_BG);
		if (objectId == null || objectId.isEmpty()) {
			throw new IllegalArgumentException("Object ID cannot be null nor empty");
		}
	}

	@Override
	protected void execute() throws IOException, OncRpcException {
		
		String[] oids = get_targets();
		mxsString oid = new mxsString(oids[0]);
		mxsBytes cookie = getCookie();
		
		// getNode() returns the node that Strategy set just before calling execute.
		resMxsAsyncOperationResponse resp = getNode().get_rpcclient().rpcTriggerDestubbing_4(oid, cookie);
		
		// Strategy's catch-all handler turns this exception into a connection-broken error and
		// moves on to the next node.
		if (resp == null || resp.value == null) {
			throw new IllegalStateException("No response for trigger makeOnline for object: " + oids[0]);
		}
		
		mxsErrorCode error = resp.value.error;
		set_errorCode(error);
		_res = resp;
	}
	
	/**
	 * Gets the result from the command execution as a generic operation result.
	 * Fails if the command has not been executed successfully yet.
	 */
	public OperationInitResult getResult() {
		// _res is stored for any non-null response, whatever its error code, so this check only
		// shows that execute received a reply.
		if (_res == null) {
			throw new RuntimeException("No result retrieved");
		}
		
		return OperationInitFactory.resultGenericOperation();
	}

}
