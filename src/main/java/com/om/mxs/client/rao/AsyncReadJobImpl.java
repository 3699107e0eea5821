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
import com.om.mxs.client.utils.ReadMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.RpcCallback;

/**
 * Reads one batch of data asynchronously over RPC and queues the received
 * packets for the caller.
 */
class AsyncReadJobImpl implements AsyncReadJob {

	private static final Logger _logger = Logger.getLogger(AsyncReadJobImpl.class.getName());

	/**
	 * Default wait of 15 seconds for each block.
	 */
	private static final int TIMEOUT_QUEUE_POLL_MS = (15 * 1000);

	private static final int PACKET_SIZE = (64 * 1024);

	/** As returned from rpcARaoRead_2 method in RPC call from the client */
	private final BlockingQueue<byte[]> _queue = new LinkedBlockingQueue<byte[]>();

	private final int _timeoutPollMs;

	private final mxsInt64 _txId;

	private final mxsBytes _cookie;

	private final mxsrpcAsyncClient _arpcclient;

	private final long _initOffset;

	private final int _numBytes;

	private final mxsUInt32 _mxsNumBytes;

	private AsyncReadCallback _cb = null;

	private volatile IOException _exc = null;

	/**
	 * Set once the end marker has been consumed. From then on an empty queue rethrows the stored
	 * exception instead of waiting.
	 */
	private boolean _dataFinished = false;

	private final long _maximumOffset;

	private static final AtomicInteger _instanceCounter = new AtomicInteger();

	/**
	 *
	 * @param offset
	 *            initial offset in the file from where to read data
	 * @param bytesToRead
	 *            how many bytes in total to read in one job
	 * @param txId
	 *            transaction id
	 * @param arpcclient
	 *            rpc client
	 * @param cookie
	 *            needed to be passed to rpcARaoRead_2 method in RPC call
	 */
	AsyncReadJobImpl(long offset, int bytesToRead, long txId, mxsrpcAsyncClient arpcclient, byte[] cookie) {
		this(offset, bytesToRead, txId, arpcclient, cookie, TIMEOUT_QUEUE_POLL_MS);
	}

	/**
	 *
	 * @param offset
	 * @param bytesToRead
	 * @param txId
	 * @param arpcclient
	 * @param cookie
	 * @param timeout
	 *            how long to wait before giving up trying to read the data
	 */
	AsyncReadJobImpl(long offset, int bytesToRead, long txId, mxsrpcAsyncClient arpcclient, byte[] cookie, int timeout) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Create AsyncReadJob, offset: " + offset + ", txId: " + txId);
		}

		_initOffset = offset;

		// Requests smaller than one packet are raised to PACKET_SIZE. With bytesToRead 1000 and
		// offset 0, 65536 bytes are requested and the maximum offset is 65536.
		_numBytes = (bytesToRead < PACKET_SIZE) ? PACKET_SIZE : bytesToRead;
		_maximumOffset = _initOffset + _numBytes;
		_mxsNumBytes = new mxsUInt32(_numBytes);

		_txId = new mxsInt64(txId);
		if (arpcclient == null) {
			throw new NullPointerException("RPC client cannot be null");
		}
		_arpcclient = arpcclient;
		_cookie = new mxsBytes(cookie);
		// Values below 1 are clamped to 1 ms.
		_timeoutPollMs = (timeout < 1) ? 1 : timeout;
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("New AsyncReadJob created, offset: " + offset + ", maximum offset: " + _maximumOffset + ", instance: " + this);
		}
	}

	@Override
	protected void finalize() throws Throwable { //NOSONAR
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Finalize job: " + this + " with init offset: " + _initOffset);
		}

		super.finalize();
		// Cancelling stops an unreachable job from taking further replies.
		cancel();
	}

	/**
	 * The end marker counts as an element, so this is also true once the read has ended.
	 */
	boolean hasNext() {
		return !_queue.isEmpty();
	}

	@Override
	public byte[] getNextBlock() throws EndOfFileException, EndOfDataException, IOException {

		// pick next data block from the queue (initialised in RPC callback)
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Asked to get next block, check if queue empty");
		}

		// check if queue is empty and callback still active - tell client we
		// cannot deliver data yet
		// try to start a new read if exception was not set so far
		if (_queue.isEmpty()) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Queue empty");
			}

			// The first call with no callback starts the read, and an exception from the send
			// propagates from here.
			if (_cb == null) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("Callback is null, initial trigger of a job");
				}

				trigger();
			} else if (_dataFinished) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("Data was finished, exception was: " + _exc);
				}

				if (_exc == null) {
					throw new IOException("Unexpected state (no data but no signalling exception). Current state: init offset=" + _initOffset + ", max offset=" + _maximumOffset);
				}

				throw _exc;

			} else {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("Read is in progress, continue waiting for data");
				}
			}
		}

		byte[] res;
		try {

			// now poll the queue for a result (byte array read)
			// and wait up to timeout poll time
			// exception is set by own callback - see: init
			res = _queue.poll(_timeoutPollMs, TimeUnit.MILLISECONDS);

		} catch (InterruptedException e) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Return 0 bytes after InterruptedException");
			}

			// Interruption returns an empty block without marking the data finished, so a later
			// call keeps waiting.
			return new byte[0];
		}

		// A null result means nothing arrived within _timeoutPollMs. The host and port are
		// reported only when the RPC client is available.
		if (res == null) {
			// timeout was hit
			InetAddress host = null;
			int port = -1;
			OncRpcClient client = _arpcclient.getClient();
			if (client != null) {
				host = client.getHost();
				port = client.getPort();
			}

			throw new IOException("Could not read, timeout " + _timeoutPollMs + " [ms] on waiting for data. Tx: " + _txId.value + ", host: " + host + " port: " + port);
		} else {

			// An empty array is the end marker queued by the callback or by cancel. Its meaning
			// comes from the exception stored before it.
			if (res.length == 0) {
				if (_exc instanceof EndOfDataException) {
					_dataFinished = true;
					throw _exc;

				} else if (_exc instanceof EndOfFileException) {
					_dataFinished = true;
					throw _exc;
				} else if (_exc != null) {
					// this is an unexpected case - some other exception
					// happened
					// set the exception in the data so that client can inspect
					// it
					_dataFinished = true;
					throw _exc;

				} else {
					throw new IOException("Unexpected result: no bytes, no exception");
				}
			}
		}

		return res;
	}

	//-----------------------------------------------------------------------
	@Override
	public void cancel() {
		if (_logger.isLoggable(Level.FINE)) {
			String elemNum = (_queue == null) ? "null" : Integer.toString(_queue.size());

			_logger.fine("Cancel async read job: " + this + " with callback: " + _cb + ", init offset: " + _initOffset + ", clear elements in queue: " + elemNum);
		}

		// The cancel exception is stored before the queue is refilled. In the finally block the
		// queue always ends with one empty marker, even if the callback's cancel throws, so a
		// waiting getNextBlock wakes and throws it.
		setException(new ReadCancelledException());

		try {
			if (_cb != null) {
				_cb.cancel();
			}
			_cb = null;
		} finally {
			_queue.clear();
			_queue.add(new byte[0]);
		}
	}

	@Override
	public long getInitOffset() {
		return _initOffset;
	}

	@Override
	public long getMaximumOffset() {
		return _maximumOffset;
	}

	//-----------------------------------------------------------------------
	@Override
	public void trigger() throws IOException {
		// Always starts reading at the job's initial offset.
		AsyncReadCallback cb = startNewJob(_initOffset);
		setCallback(cb);
	}
	//-----------------------------------------------------------------------

	/**
	 * Starts the read async job.
	 * 
	 * @param offset
	 * @return
	 * @throws IOException
	 */
	private AsyncReadCallback startNewJob(long offset) throws IOException {

		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Create new read job with offset: " + offset);
		}

		AsyncReadCallback cb = new AsyncReadCallback(offset, _numBytes);

		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("AsyncReadJob started for tx: " + _txId + " and offset: " + _initOffset);
		}

		// this call performs async
		try {
			_arpcclient.rpcARaoRead_2(_txId, new mxsInt64(_initOffset), _mxsNumBytes, _cookie, cb);
		} catch (Exception e) {
			_logger.log(Level.FINE, "ARead: Exception = " + e.getMessage(), e);

			// The exception is stored and the callback cancelled, so a late reply to the failed
			// send is ignored.
			setException(e);

			cb.cancel();
			cb = null;
		}

		// the send failed; a fast reply may already have set _exc (end of file)
		if (cb == null) {
			throw _exc;
		}

		return cb;
	}

	void setCallback(AsyncReadCallback cb) {
		_cb = cb;
	}

	/**
	 * Wraps the given exception into an IOException (tagged with an error code
	 * where it is not already a known read exception) and stores it.
	 * 
	 * @param e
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
		} else if (e instanceof EndOfFileException) {
			_exc = (EndOfFileException) e;
			return;
		} else if (e instanceof ReadCancelledException) {
			_exc = (ReadCancelledException) e;
			return;
		} else if (e instanceof IOException) {
			error = MXSERR_CONNECTIONBROKEN;
		} else {
			error = MXSERR_CLIENT;
		}

		_exc = new TaggedIOException(error, e);
	}

//----------------------------------------------------------------------
	static class ReadCancelledException extends IOException {

		private static final long serialVersionUID = -1776384836448243053L;

	}

	class AsyncReadCallback extends RpcCallback<resMxsPacket> {

		private int expectedPacket = 0;

		private int readBytes = 0;

		private long offset;

		private volatile boolean cancelled = false;

		private final long initOffset;

		private final int instanceNum;

		private final int bytesToRead;

		private AsyncReadCallback(long initOffset, int bytesToRead) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Async read callback with init offset: " + initOffset + ", bytes to read: " + bytesToRead);
			}
			// Unique across all callbacks in the process and used in dump file names.
			instanceNum = _instanceCounter.getAndIncrement();
			this.initOffset = initOffset;
			this.offset = this.initOffset;
			this.bytesToRead = bytesToRead;
		}

		/**
		 * Handles the data/errors/eofs.
		 */
		@Override
		public void onReply(resMxsPacket result) {
			// Replies for a cancelled callback are dropped without touching the queue or _exc.
			if (cancelled) {
				if (_logger.isLoggable(Level.FINE)) {
					String packetId;
					if (result == null || result.packetId == null) {
						packetId = "null";
					} else {
						packetId = Long.toString(result.packetId.value);
					}
					_logger.log(Level.FINE, "Cancelled, ignore packet: " + packetId);
				}

				return;
			}

			boolean eof = false;
			// An EOF code still carries data, which is queued before the end of file is signalled.
			// Any other non-zero code ends the batch.
			if (result.error.value.value != 0) {
				if (result.error.value.value == MXSERR_EOF) { //EOF
					eof = true;
				} else {
					_logger.log(Level.FINE, "Got error: {0}", result.error.value.value);

					closeSetExceptionAndSignal(new TaggedIOException(result.error.value.value));
					return;
				}
			}

			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Got packet: " + result.packetId.value + " with bytes: " + result.value.value.length + " for offset: " + offset + ", eof? " + eof);
			}

			// Packets must arrive numbered 0, 1, 2 and so on. A gap or a repeat ends the batch
			// with an IOException.
			if (result.packetId.value == expectedPacket) {
				byte[] data = result.value.value;
				expectedPacket++;

				// Empty packets are not queued, because an empty array is the end marker.
				if (data.length > 0) {
					_queue.add(data);

					//update the file offset
					offset += data.length;

					readBytes += data.length;

					ReadMetrics.updateRead(data.length);
				}

				if (eof) {
					// signal to client the batch read is completed
					closeSetExceptionAndSignal(new EndOfFileException(offset));

					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("End of file, txid: " + _txId + ", current position: " + offset + ". Expected packet: " + expectedPacket + ", got: " + result.packetId.value);
					}
				} else if (readBytes >= bytesToRead || data.length < PACKET_SIZE) {
					// just batch reached max size limit

					// signal to client the batch read is completed
					closeSetExceptionAndSignal(new EndOfDataException(offset));

					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("All packets received, last had size: " + data.length + ", current offset: " + offset);
					}
				}
				//else all ok, continue with reading
			} else {
				_logger.warning("Transmission error on reading in txid: " + _txId + ", current position: " + offset + "Expected packet: " + expectedPacket + ", got: " + result.packetId.value);
				closeSetExceptionAndSignal(new IOException("Unexpected packet: " + result.packetId.value + " instead of: " + expectedPacket));
			}
		}

		private void closeSetExceptionAndSignal(IOException e) {
			// Order matters: the exception is stored before the empty marker is queued, so a
			// consumer taking the marker from the queue already sees _exc.
			closeBatch();
			AsyncReadJobImpl.this.setException(e);
			AsyncReadJobImpl.this._queue.add(new byte[0]);
		}

		@SuppressWarnings("unused")
		private void dumpData(byte[] data, int num) {
			File f = new File("output", "dst_src_dump-inst_" + instanceNum + "-initOff-" + initOffset + "-pkt-" + num);

			_logger.fine("Dump block of data read to file: " + f.getName() + ", offset it read from: " + offset);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(f);
				fos.write(data);
				fos.flush();

			} catch (IOException e) {
				_logger.log(Level.WARNING, "Could not dump content of packet", e);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					_logger.log(Level.WARNING, "Could not close dump file", e);
				}
			}
		}

		public void onFailure(OncRpcException exc) {
			_logger.log(Level.FINE, "Callback got exception", exc);

			// A transport failure is reported the same way: the exception is stored first, then
			// the empty end marker is queued.
			AsyncReadJobImpl.this.setException(exc);
			AsyncReadJobImpl.this._queue.add(new byte[0]);
		}

		@Override
		public void cancel() {
			// The flag is set before the base cancel, so replies arriving in between are dropped.
			cancelled = true;

			super.cancel();
		}

		public boolean isBatchCallback() {
			return true;
		}

	}

	/**
	 * An empty array added here is read by getNextBlock as the end marker.
	 */
	void addToQueue(byte[] b) {
		_queue.add(b);
	}

	RpcCallback<resMxsPacket> getCallback() {
		return _cb;
	}

}
