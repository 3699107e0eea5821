/*
 * Sends one asynchronous RPC read per batch for a transaction and passes each received packet to a
 * caller's ReadCallback. batchRead posts the request with a new Callback that tracks the file
 * offset, the byte count and the packet order. Each reply is checked for a server error, end of
 * file, packet order and batch completion. A shared volatile cancel flag stops new requests and
 * makes pending callbacks drop their packets. The end of a batch reaches the ReadCallback as
 * onData with an empty array (batch done) or with null (end of file), or as onFailure.
 */
package com.om.mxs.client.rao;

import static com.om.mxs.client.api.MxsErrors.MXSERR_BADTRANSMISSION;
import static com.om.mxs.client.api.MxsErrors.MXSERR_CLIENT;
import static com.om.mxs.client.api.MxsErrors.MXSERR_CONNECTIONBROKEN;
import static com.om.mxs.client.api.MxsErrors.MXSERR_EOF;

import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.mxsrpcAsyncClient;
import com.om.mxs.client.stubs.resMxsPacket;

import java.io.EOFException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.RpcCallback;

/**
 * 
 * @see {@link AsyncReadJobImpl}
 *
 */
class AsyncBatchReaderImpl implements AsyncBatchReader {

	private static final Logger _logger = Logger.getLogger(AsyncBatchReaderImpl.class.getName());

	/**
	 * Size of a full packet; a shorter packet ends the batch.
	 */
	protected static final int PACKET_SIZE = (64 * 1024);

	private final mxsrpcAsyncClient _client;

	private final long _txid;

	private final byte[] _cookie;

	/**
	 * The RPC forms of the transaction id and cookie are built once and reused for every request.
	 */
	private final mxsInt64 _rpcTxId;

	private final mxsBytes _rpcCookie;

	/**
	 * Volatile because cancel() writes it while reply callbacks may read it on another thread.
	 */
	private volatile boolean _cancelled = false;

	/**
	 * Holds the last send failure, as stored by setException and rethrown by batchRead.
	 */
	private volatile IOException _exc = null;

	AsyncBatchReaderImpl(mxsrpcAsyncClient client, long txid, byte[] cookie) {
		_client = client;
		_txid = txid;
		_cookie = cookie;
		_rpcTxId = new mxsInt64(_txid);
		_rpcCookie = new mxsBytes(_cookie);
	}

	@Override
	public void batchRead(long off, int bytesToRead, ReadCallback cb) throws IOException {
		// After cancel, a request is dropped without any signal, so the ReadCallback never hears
		// about this range.
		if (_cancelled) {
			return;
		}
		try {
			_client.rpcARaoRead_2(_rpcTxId, new mxsInt64(off), new mxsUInt32(bytesToRead), _rpcCookie, new Callback(off, bytesToRead, cb));
		} catch (OncRpcException e) {
			// An OncRpcException is tagged with MXSERR_BADTRANSMISSION before it is thrown.
			setException(e);
			throw _exc;
		}
	}

	@Override
	public void cancel() {
		_cancelled = true;
	}

	/**
	 * Wraps the given exception into an IOException (tagged with an error code
	 * where it is not already a known read exception) and stores it.
	 */
	private void setException(Exception e) {
		int error = 0;
		if (e instanceof OncRpcException) {
			error = MXSERR_BADTRANSMISSION;
		} else if (e instanceof TaggedIOException) {
			_exc = (TaggedIOException) e;
			return;
		} else if (e instanceof EndOfDataException) {
			_exc = (EndOfDataException) e;
			return;
		} else if (e instanceof EOFException) {
			_exc = (EOFException) e;
			return;
		} else if (e instanceof AsyncReadJobImpl.ReadCancelledException) {
			_exc = (AsyncReadJobImpl.ReadCancelledException) e;
			return;
		} else if (e instanceof IOException) {
			error = MXSERR_CONNECTIONBROKEN;
		} else {
			error = MXSERR_CLIENT;
		}

		// For example, a plain IOException gets MXSERR_CONNECTIONBROKEN and a RuntimeException
		// gets MXSERR_CLIENT.
		_exc = new TaggedIOException(error, e);
	}

//-----------------------------------------------------------------------
	/**
	 * Like the {@link AsyncReadJobImpl.AsyncReadCallback} but modified for:
	 * <ol>
	 * <li>Handle EndOfData exception
	 * <li>{@link #closeBatch()}
	 * </ol>
	 */
	private class Callback extends RpcCallback<resMxsPacket> {

		/**
		 * Per-request state: offset advances by each packet's length, readBytes counts toward
		 * bytesToRead, expectedPacket is the next packet id starting at 0, and closed makes
		 * closeBatch run once.
		 */
		private final ReadCallback cb;
		private final int bytesToRead;
		
		private long offset;
		private int readBytes = 0;
		private int expectedPacket = 0;
		private boolean closed = false;

		Callback(long offset, int bytesToRead, ReadCallback cb) {
			this.offset = offset;
			this.bytesToRead = bytesToRead;
			this.cb = cb;
		}

		public boolean isBatchCallback() {
			return true;
		}

		public void onFailure(OncRpcException cause) {
			// A transport failure goes straight to the ReadCallback without closing the batch or
			// setting _exc.
			if(cb!=null){
				cb.onFailure(cause);
			}
		}

		@Override
		public void onReply(resMxsPacket result) {
			if (_cancelled) {
				if (_logger.isLoggable(Level.FINE)) {
					String packetId;
					if (result == null || result.packetId == null) {
						packetId = "null";
					} else {
						packetId = Long.toString(result.packetId.value);
					}
					_logger.log(Level.FINE, "Cancelled, ignore packet: " + packetId);
				}
				// A cancelled batch is closed but the ReadCallback gets no signal.
				clearCallback();
				return;
			}

			boolean eof = false;
			// MXSERR_EOF still lets this packet's data through. Any other nonzero code ends the
			// batch with a TaggedIOException.
			if (result.error.value.value != 0) {
				if (result.error.value.value == MXSERR_EOF) { // EOF
					eof = true;
				} else {
					_logger.log(Level.FINE, "Got error: {0}", result.error.value.value);

					closeSetExceptionAndSignal(new TaggedIOException(result.error.value.value));
					return;
				}
			}

			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Got packet: " + result.packetId.value + " with bytes: " + result.value.value.length + " for offset: " + offset);
			}

			// Example with bytesToRead 150000: packets 0 and 1 of 65536 bytes bring readBytes to
			// 131072. Packet 2 of 18928 bytes is shorter than PACKET_SIZE, so the batch ends with
			// onData at the start offset plus 150000.
			if (result.packetId.value == expectedPacket) {
				byte[] data = result.value.value;
				expectedPacket++;

				if (data.length > 0) {
					cb.onData(offset, data);

					// update the file offset
					offset += data.length;
					readBytes += data.length;
				}
				if (eof) {	
					closeSetExceptionAndSignal(new EOFException());

					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("End of file, txid: " + _txid + ", current position: " + offset + ". Expected packet: " + expectedPacket + ", got: " + result.packetId.value);
					}
					
				} else if (readBytes >= bytesToRead || data.length < PACKET_SIZE) {
					closeSetExceptionAndSignal(new EndOfDataException(offset));

					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("All packets received, last had size: " + data.length + ", current offset: " + offset);
					}
				}
				//else all ok, continue with reading
			} else {
				// An out-of-order packet ends the batch through onFailure with a plain
				// IOException.
				_logger.warning("Transmission error on reading in txid: " + _txid + ", current position: " + offset + "Expected packet: " + expectedPacket + ", got: " + result.packetId.value);
				closeSetExceptionAndSignal(new IOException("Unexpected packet: " + result.packetId.value + " instead of: " + expectedPacket));
			}
		}

		private void closeSetExceptionAndSignal(IOException e) {
			// The batch is closed before the outcome is signalled.
			clearCallback();
			
			//signal the outcome to the client callback
			if (e instanceof EndOfDataException) {
				cb.onData(offset, new byte[0]);	
			} else if (e instanceof EOFException) {
				cb.onData(offset, null);
			} else {
				cb.onFailure(e);
			}	
		}
		
		private void clearCallback(){		
			// This guard keeps closeBatch to a single call when both a cancelled reply and a final
			// packet close the same callback.
			if(!closed){
				closed = true;
				closeBatch();
			}		
		}
		
	}// end: class
	
}
