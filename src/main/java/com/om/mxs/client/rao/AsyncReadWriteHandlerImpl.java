/*
 * Issues each read as one asynchronous RPC whose numbered reply packets stream into the caller's
 * callback, and performs writes, truncation and close as synchronous calls on the same
 * transaction. Every readAsync call gets its own AReadRpcCallback, which checks that packets
 * arrive in order, forwards their data, and ends the batch by passing an end-of-file, end-of-data
 * or error exception to onError. Writes update the digest calculator and are split into RPCs of at
 * most 128K; close finishes that digest and executes a close-with-digest command under the stored
 * permit. wrapException turns any failure into an IOException, passing the read-ending types
 * through unchanged.
 */
package com.om.mxs.client.rao;

import static com.om.mxs.client.api.MxsErrors.MXSERR_BADTRANSMISSION;
import static com.om.mxs.client.api.MxsErrors.MXSERR_CLIENT;
import static com.om.mxs.client.api.MxsErrors.MXSERR_CONNECTIONBROKEN;
import static com.om.mxs.client.api.MxsErrors.MXSERR_EOF;

import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CloseWithDigestCmd;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.mxsrpcAsyncClient;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resMxsPacket;
import com.om.mxs.client.utils.DigestCalculator;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.RpcCallback;

/**
 * Not threadsafe, should use external synchronization
 */
class AsyncReadWriteHandlerImpl implements AsyncReadWriteHandler {
	private static final Logger _logger = Logger.getLogger(AsyncReadWriteHandlerImpl.class.getName());

	// 64K
	private static final int BLOCK_SIZE = 64 * 1024;

	// 128K
	private static final int MAX_BLOCK_SIZE = 2 * BLOCK_SIZE;

	private final mxsrpcClient _client; // sync
	private final CommandExecutor _ce;
	private String _objectId;
	private final WorkPermit _permit;

	private final WorkNode _node;

	private mxsrpcAsyncClient _aclient;

	private final long _txId;

	/**
	 * Bytes asked for per read, blocks times 64K: 4 blocks give 262144. It also decides when a
	 * read batch counts as complete.
	 */
	private final int _numBytes;

	private final byte[] _cookie;

	private final mxsInt64 _mxsTxId;
	private final mxsUInt32 _mxsNumBytes;
	private final mxsBytes _mxsCookie;

	private final DigestCalculator _dc;

	AsyncReadWriteHandlerImpl(mxsrpcClient client, CommandExecutor ce, String objectId, long txId, WorkPermit permit, byte[] cookie,
			String digestName, WorkNode node, int blocks) throws IOException {
		_client = client;
		try {
			_aclient = mxsrpcAsyncClient.getFrom(client);
		} catch (OncRpcException e) {
			throw new IOException("Could not create asynchronous client, oid: " + objectId, e);
		}
		_ce = ce;
		_permit = permit;
		_objectId = objectId;
		_txId = txId;
		_mxsTxId = new mxsInt64(txId);
		_cookie = cookie;
		_mxsCookie = new mxsBytes(cookie);
		_dc = DigestCalculator.getCalculator(digestName);
		_node = node;
		_numBytes = blocks * BLOCK_SIZE;
		_mxsNumBytes = new mxsUInt32(_numBytes);
	}

	@Override
	public void close() throws IOException {
		// The digest covers every range passed to write; afterwards an unknown object id, null or
		// empty, is replaced by the one the close command reports.
		byte[] digest = _dc.digest();
		CloseWithDigestCmd cmd = CommandFactory.newCloseWithDigest(_objectId, _txId, digest, _cookie, _node);
		_ce.executePartial(cmd, _permit);
		// propagate valid objectId
		if (_objectId == null || _objectId.isEmpty()) {
			_objectId = cmd.getValidOid();
		}
	}

	@Override
	public void readAsync(long offset, AsyncReadCallback cb) throws IOException {
		// A fresh callback per read keeps packet numbering and byte counts separate for each
		// request.
		AReadRpcCallback rpcCb = new AReadRpcCallback(cb, _numBytes, _txId);
		try {
			_aclient.rpcARaoRead_2(_mxsTxId, new mxsInt64(offset), _mxsNumBytes, _mxsCookie, rpcCb);
		} catch (Exception e) {
			// If the RPC cannot be issued the callback is cancelled and the error, mapped by
			// wrapException, is thrown to the caller rather than passed to cb.
			rpcCb.cancel();
			throw wrapException(e);
		}
	}

	/**
	 * Each write RPC completes before write returns, so flush has nothing left to send.
	 */
	@Override
	public void flush() throws IOException {
		// Noop
	}

	@Override
	public void truncate(long length) throws IOException {
		try {
			_client.rpcTruncate_2(_mxsTxId, new mxsInt64(length), new mxsBytes(_cookie));
		} catch (OncRpcException e) {
			_logger.log(Level.WARNING, "Could not truncate: " + _objectId + " to size: " + length + ", transport layer error", e);
			throw new TaggedIOException(MXSERR_BADTRANSMISSION, e);
		}
	}

	@Override
	public int write(long offset, byte[] b, int off, int len) throws IOException {
		// The digest is updated before sending, with the same offset the data is written at.
		_dc.update(offset, b, off, len);
		int sent = sendArray(offset, b, off, len);
		if (sent != len) {
			throw new RuntimeException("Programmer's error: array length: " + b.length + " but sent: " + sent);
		}
		return sent;
	}

	@Override
	public String getObjectId() {
		return _objectId;
	}

	/**
	 * Splits the byte array into packets of at most MAX_BLOCK_SIZE bytes and
	 * sends them.
	 */
	private int sendArray(long offset, byte[] arr, int off, int len) throws IOException {
		// send
		int remain = len; // amount left to send
		long currOffset = offset;
		int currIndex = off; // current offset

		try {
			while (remain > 0) {
				// A 300000 byte write is sent as 131072, 131072 and 37856 bytes, the file offset
				// and array index both advancing by each chunk.
				int currLen = (remain >= MAX_BLOCK_SIZE) ? MAX_BLOCK_SIZE : remain;
				// A transport failure on any chunk is tagged MXSERR_CONNECTIONBROKEN, but the
				// message names the starting offset of the whole write.
				_client.rpcARaoWrite_2(_mxsTxId, new mxsInt64(currOffset), new mxsBytes(arr, currIndex, currLen), _mxsCookie);
				currOffset += currLen;
				currIndex += currLen;
				remain -= currLen;
			}
			return len;
		} catch (OncRpcException e) {
			_logger.log(Level.WARNING, "Could not send data, tx: " + _mxsTxId.value, e);
			throw new TaggedIOException("Could not send data, tx: " + _mxsTxId.value + ", offset: " + offset, MXSERR_CONNECTIONBROKEN, e);
		}
	}

	private static class AReadRpcCallback extends RpcCallback<resMxsPacket> {
		/**
		 * Shared instances signal end of file and end of data; both carry offset -1, so receivers
		 * cannot learn a position from them.
		 */
		private static final IOException ExcEOF = new EndOfFileException(-1);
		private static final IOException ExcEOD = new EndOfDataException(-1);
		private final AsyncReadCallback _cb;
		private final int _bytesToRead;
		/**
		 * Packets must be numbered 0, 1, 2 and so on; the first out-of-order id ends the batch
		 * with an error.
		 */
		private long _expectedId = 0;
		private int _bytesRead = 0;
		private final long txid;

		AReadRpcCallback(AsyncReadCallback cb, int bytesToRead, long txid) {
			_cb = cb;
			_bytesToRead = bytesToRead;
			this.txid = txid;
		}

		public boolean isBatchCallback() {
			return true;
		}

		@Override
		public void onReply(resMxsPacket packet) {
			// Any exception from handling is logged and swallowed, so nothing propagates back into
			// the RPC library's reply delivery.
			try {
				handleReply(packet);
			} catch (Exception e) {
				_logger.log(Level.WARNING, "Unexpected exception during handling reply", e);
			}
		}

		private void handleReply(resMxsPacket packet) {

			if (packet.packetId.value != _expectedId) {
				// cancel
				handleError(new IOException("Invalid packet " + packet.packetId.value + ", expected: " + _expectedId));
				return;
			}
			_expectedId++;

			int err = packet.error.value.value;
			boolean eof = false;

			// check errors; 309 marks end of file
			if (err != 0) {
				// An end-of-file packet still carries data: its bytes are forwarded before the
				// end-of-file exception is reported.
				if (err == MXSERR_EOF) {
					eof = true;
				} else {
					_logger.log(Level.WARNING, "Got error: " + err + " on txid: " + txid);
					handleError(new TaggedIOException(err));
					return;
				}
			}

			byte[] b = packet.value.value;
			// Empty payloads add nothing and are not forwarded. With 4 blocks (262144 bytes) and
			// packets of 131072 bytes, the second packet brings the count to 262144 and ends the
			// read with end of data.
			_bytesRead += b.length;
			if (b.length > 0) {
				_cb.onReply(b);
			}

			// Check if last one.. EOF or EOD
			if (eof) {
				handleError(ExcEOF);
			} else if (_bytesRead >= _bytesToRead) {
				handleError(ExcEOD);
			}
		}

		/**
		 * Transport failures are mapped to MXSERR_BADTRANSMISSION by wrapException; anything
		 * thrown while reporting them is dropped.
		 */
		public void onFailure(OncRpcException e) {
			try {
				handleError(e);
			} catch (Exception e1) {
				// ignored
			}
		}

		private void handleError(Exception e) {
			try {
				// The batch is closed first, and the finally makes onError run even if closing
				// throws, so the callback always learns the read has ended.
				closeBatch();
			} finally {
				_cb.onError(wrapException(e));
			}
		}
	}

	private static IOException wrapException(Exception e) {
		// TaggedIOException and the read-ending types are tested before plain IOException so they
		// come back unchanged; transport errors become MXSERR_BADTRANSMISSION, other IOExceptions
		// MXSERR_CONNECTIONBROKEN and anything else MXSERR_CLIENT, each wrapped with the original
		// as cause.
		IOException ex = null;
		int error = 0;
		if (e instanceof OncRpcException) {
			error = MXSERR_BADTRANSMISSION;
		} else if (e instanceof TaggedIOException) {
			ex = (TaggedIOException) e;
		} else if (e instanceof EndOfDataException) {
			ex = (EndOfDataException) e;
		} else if (e instanceof EndOfFileException) {
			ex = (EndOfFileException) e;
		} else if (e instanceof AsyncReadJobImpl.ReadCancelledException) {
			ex = (AsyncReadJobImpl.ReadCancelledException) e;
		} else if (e instanceof IOException) {
			error = MXSERR_CONNECTIONBROKEN;
		} else {
			error = MXSERR_CLIENT;
		}
		if (ex != null) {
			return ex;
		}
		return new TaggedIOException(error, e);
	}

	@Override
	public String toString() {
		// Adds the object id, node and transaction id to the identity string so log lines can tell
		// handlers apart.
		return super.toString() + "[objectId=" + _objectId + ", node=" + _node + ", _txId=" + this._txId + "]";
	}
}
