/*
 * Opens an object for read access through rpcOpenInMode_3 and keeps the transaction id the server
 * returns. The open always starts at offset 0 with empty metadata and capability lists and mode
 * OPEN_RAO_R.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Constants;
import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.stubs.mxsAttributeV2;
import com.om.mxs.client.stubs.mxsCapability;
import com.om.mxs.client.stubs.mxsCapabilityList;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsMetadataListV2;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.resMxsTransactionId;

import java.io.IOException;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

@Deprecated
public class OpenRaoCmd extends Command {
	public OpenRaoCmd(String objectId) {
		super(new String[] { objectId }, mxsTargetType.OBJECT, Constants.OP_READ);
	}
	
	@Override
	protected void execute() throws IOException, OncRpcException {
		String objectId = get_targets()[0];
		long objectOffset = 0L;
		int read = Constants.OPEN_RAO_R;
		resMxsTransactionId transactionId = _worker.rpcOpenInMode_3(new mxsString(objectId), new mxsInt64(objectOffset),
						new mxsMetadataListV2(new mxsAttributeV2[0]),
						new mxsCapabilityList(new mxsCapability[0]),
						new mxsUInt32(read),
						getCookie());
		
		// A null reply has no error code to record, so it is logged and raised as
		// MXSERR_UNEXPECTEDRESULT instead of reaching set_errorCode.
		if (transactionId == null) {
			_logger.warning("Transaction id invalid and equal NULL for object: " + objectId);
			throw new TaggedIOException(MxsErrors.MXSERR_UNEXPECTEDRESULT);
		}
		// The id is stored below even when this error code reports a failure.
		set_errorCode(transactionId.value.error);
		buildWorkPermitForWorker();
		_transactionId = transactionId.value.id.value;
	}
	
	/**
	 * Returns 0 until execute has completed, as the field keeps its default.
	 */
	public long getResult() {
		return _transactionId;
	}
	
	private long _transactionId;
	
	private static final Logger _logger = Logger.getLogger(OpenRaoCmd.class.getName());
}
