package com.om.mxs.client.internal.command;

import com.om.mxs.client.Constants;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.resMxsAWriteStatus;

import java.io.IOException;
import java.util.logging.Level;

import org.acplt.oncrpc.OncRpcException;

/**
 * Check completion of AWrite for an object 
 */
public class AWriteStatusCmd extends Command {

	/** Transaction Id of the AWrite operation */
	private final mxsInt64 _transId;
	/** Lastpacket ID */
	private final long _lastPacketId;
	/** number of packet send in the batch */
	private final long _sentInBatch;

	/** Result of the command */
	private resMxsAWriteStatus _result;
	
	
	/**
	 * Create a write status check for an object
	 * 
	 * @param objectId	objectId of the object
	 * @param transactionId	AWrite operationId
	 * @param sentInBatch	number of packet send in the batch
	 * @param lastPacketId	last packet id
	 */
	public AWriteStatusCmd(String objectId, mxsInt64 transactionId, long sentInBatch, long lastPacketId) {
		super(new String[] {objectId}, mxsTargetType.OBJECT, Constants.OP_WRITE);
		_transId = transactionId;
		_sentInBatch = sentInBatch;
		_lastPacketId = lastPacketId;
	}


	@Override
	protected void execute() throws IOException, OncRpcException {
		// The cookie is fetched once, before the RPC, and sent with the status request.
		mxsBytes cookie = getCookie();
		
		try {
			_result = _worker.rpcAWriteStatus_2(_transId, new mxsInt64(_sentInBatch), new mxsInt64(_lastPacketId), cookie);
			
			// A null reply must be caught here, because the log line below dereferences
			// _result.value.
			if(_result == null) {
				String msg = "AWriteStatus returned null";
				get_logger().log(Level.WARNING, msg);
				throw new IOException(msg);
			}
			
			get_logger().log(Level.FINE, "Got response, requested packetId: "+_result.value.requestPacketId.value );
	
		} catch(OncRpcException e) {
			String msg = "OncRpcException on checking write status operation: "+e.getMessage();
			get_logger().log(Level.WARNING, msg);
			IOException ex = new IOException(msg);
			ex.initCause(e);
			throw ex;			
		}
		// The error code is set only after a non-null reply; on any exception it stays unchanged.
		set_errorCode(_result.value.error);
	}

	
	/**
	 * The returned status of the command
	 * 
	 * @return	result
	 */
	public resMxsAWriteStatus getResult() {
		return _result;
	}
}
