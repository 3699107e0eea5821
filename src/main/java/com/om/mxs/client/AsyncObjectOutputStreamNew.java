/*
 * Writes an object's bytes to the server through asynchronous write RPCs. Before a write, at most
 * once per ten seconds, it asks the server for the asynchronous write status. A nonzero error code
 * there fails the write with that code. An "unknown" error code instead turns the status check off
 * for the rest of this stream's life. RPC transport failures become a tagged IO exception with a
 * connection-broken code, and close logs any superclass failure before handing it to a rethrow
 * helper.
 */
package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resMxsAWriteStatus;
import com.om.mxs.client.utils.ExceptionUtils;
import com.om.mxs.client.utils.Params;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

public class AsyncObjectOutputStreamNew extends InternalObjectOutputStream {

	private static final Logger _logger = Logger.getLogger(AsyncObjectOutputStreamNew.class.getName());

	// Make aWrite_status call every 10 seconds
	private static final long SEND_STATUS_REQ_EVERY_MS = 10000; // 10 seconds
	/**
	 * The deadline starts from construction time, so no status check happens within the first ten
	 * seconds of the stream.
	 */
	private long _nextStatusAt = System.currentTimeMillis() + SEND_STATUS_REQ_EVERY_MS;
	/**
	 * Once set, this flag is never cleared.
	 */
	private boolean _skipAWriteStatus = false;

	/*
	 * CREATES NEW OBJECT
	 */
	public AsyncObjectOutputStreamNew(String objectId, mxsrpcClient rpcClient, WorkPermit workPermit,
			long transactionId, int rpcMode, Params params, CommandExecutor executor, WorkNode wanTestNode) {
		this(objectId, 0, rpcClient, workPermit, transactionId, rpcMode, params, executor, wanTestNode);
	}

	public AsyncObjectOutputStreamNew(String objectId, long offset, mxsrpcClient rpcClient, WorkPermit workPermit,
			long transactionId, int rpcMode, Params params, CommandExecutor executor, WorkNode wanTestNode) {
		super(objectId, offset, rpcClient, workPermit, transactionId, rpcMode, params, executor, wanTestNode);
	}

	/*
	 * OBJECT DATA TRANSFER
	 */

	/**
	 * Sends the bytes via rpcARaoWrite_2 with offset -1.
	 */
	@Override
	protected void send(byte[] b, int off, int len) throws IOException {
		// Forwards to the offset-taking overload with -1 in place of an explicit position.
		send(-1, b, off, len);
	}

	@Override
	protected void send(long offset, byte[] b, int off, int len) throws IOException {
		// The time is sampled once and serves both the due check and the next deadline, so the
		// interval runs from the start of the send that checked.
		final long now = System.currentTimeMillis();
		try {
			// periodically query the asynchronous write status before writing
			if (now >= _nextStatusAt && !_skipAWriteStatus) {
				// These output holders are filled by the call but not read here; only the error
				// code decides what happens.
				mxsInt64 transActualOffset = new mxsInt64(0);
				mxsInt64 bytesWritten = new mxsInt64(0);

				resMxsAWriteStatus writeStatus = _worker.rpcAWriteStatus_2(_transactionId, transActualOffset, bytesWritten, _cookie);
				// An unknown code is taken as the server lacking this call, and the write still
				// goes ahead.
				if (writeStatus.value.error.value.value == MxsErrors.MXSERR_UNKNOWN) {
					_logger.log(Level.WARNING, "Unknown error in the server. Incompatible (older) version of the server? Continuing without calling rpcAWriteStatus. Object: "
							+ this.getObjectId() + " at offset: " + offset + ", bytes: " + len + ", txId: "
							+ _transactionId.value + ", client: " + this.getIP());
					// server does not support this call ... we skip it from now on
					_skipAWriteStatus = true;
				} else if (writeStatus.value.error.value.value != 0) {
					_logger.log(Level.WARNING, "Write failure to object: " + this.getObjectId() + " at offset: "
							+ offset + ", bytes: " + len + ", txId: " + _transactionId.value + ", client: " + this.getIP()
							+ ", error: " + writeStatus.value.error.value.value);
					throw new TaggedIOException("Error during transmission, objectId: " + getObjectId() +", client: "+this.getIP(),
							writeStatus.value.error.value.value);
				}
				// The throw above skips this line, so after a reported error the deadline stays
				// passed and the next send checks again.
				_nextStatusAt = now + SEND_STATUS_REQ_EVERY_MS;
			}
			// This comes after the status check, so a reported error stops these bytes from being
			// sent.
			_worker.rpcARaoWrite_2(_transactionId, new mxsInt64(offset), new mxsBytes(b, off, len), _cookie);

		} catch (OncRpcException e) {
			_logger.log(Level.WARNING,
					"Could not send data, tx: " + this._transactionId.value + ", object: " + this.getObjectId()+ ", client: "+this.getIP(), e);
			throw new TaggedIOException("Could not send data, tx: " + this._transactionId.value,
					MxsErrors.MXSERR_CONNECTIONBROKEN, e);
		}
	}

	/*
	 * CLOSE
	 */
	@Override
	public synchronized void close() throws IOException {
		Exception toThrow = null;
		// Failures from the superclass close are caught so they are logged before being passed on.
		try {
			super.close();
		} catch (Exception e) {
			_logger.log(Level.WARNING, "Exception on closing output stream: ", e);
			toThrow = e;
		}
		if (toThrow != null)
			ExceptionUtils.checkAndRethrowAsUnexpected(toThrow);
	}

}
