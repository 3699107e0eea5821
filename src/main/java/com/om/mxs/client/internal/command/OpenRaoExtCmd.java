/*
 * Opens an object for read or read-write access through rpcOpenInModeExt_3 and keeps both the
 * transaction id and the server's info string. The attributes are encoded once at construction;
 * execute maps the operation name to an open mode, sends the request at offset 0 with no
 * capabilities, then records the error code, rebuilds the work permit and decodes the info as
 * ';'-separated Params.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.Constants;
import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.stubs.mxsCapability;
import com.om.mxs.client.stubs.mxsCapabilityList;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsMetadataListV2;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.resMxsTransaction;
import com.om.mxs.client.utils.Params;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

public class OpenRaoExtCmd extends Command {
	public OpenRaoExtCmd(final String objectId, final String operation, Attribute[] attrs) {
		super(new String[] { objectId }, mxsTargetType.OBJECT, operation);
			
		_mds = MetadataConversion.encodeToList(attrs);
	}
	
	@Override
	protected void execute() throws IOException, OncRpcException 
	{
		final String objectId = get_targets()[0];
		final String op       = get_operation();
		final int mode        = getMode(objectId, op);
		final resMxsTransaction transaction = open(objectId, mode);
		// Both the reply and its value are checked, since either being null leaves no error code
		// or id to read.
		if (transaction == null || transaction.value == null) {
			throw new TaggedIOException("Transaction id invalid and equal NULL for object: " + objectId, 
									MxsErrors.MXSERR_UNEXPECTEDRESULT);
		}
		set_errorCode(transaction.value.error);
		buildWorkPermitForWorker();
		_params = Params.decode(transaction.value.info.value, ";");
		_transactionId = transaction.value.id.value;
	}

	/**
	 * OP_READ gives OPEN_RAO_R, OP_WRITE and OP_READWRITE both give OPEN_RAO_RW; any other name,
	 * such as OP_DELETE, throws MXSERR_INVALIDPARAMETER before any RPC is sent.
	 */
	private static int getMode(String objectId, String op) throws TaggedIOException {
		if (Constants.OP_READ.equals(op)) {
			return Constants.OPEN_RAO_R;
		} else if (Constants.OP_WRITE.equals(op) || 
				   Constants.OP_READWRITE.equals(op)) { 
			return Constants.OPEN_RAO_RW;
		}
		throw new TaggedIOException("Invalid operation type: " + op + ", object: " + objectId, 
				MxsErrors.MXSERR_INVALIDPARAMETER);
	}

	private resMxsTransaction open(String objectId, int mode) throws IOException,  OncRpcException {
		final resMxsTransaction transaction = 
				_worker.rpcOpenInModeExt_3(new mxsString(objectId),
										   new mxsInt64(0L),
										   _mds,
										   new mxsCapabilityList(new mxsCapability[0]),
										   new mxsUInt32(mode),
										   getCookie());

		return transaction;
		
	}
	
	/**
	 * Returns 0, and getParams returns null, until execute has completed.
	 */
	public long getTxId() {
		return _transactionId;
	}
	
	public Params getParams() {
		return _params;
	}
	
	private final mxsMetadataListV2     _mds;
	private       long                  _transactionId;
	private       Params                _params;
}
