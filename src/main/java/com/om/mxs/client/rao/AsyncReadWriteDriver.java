/*
 * Drives one transaction on an object: reads go through an AsyncReader that runs one asynchronous
 * read job at a time, while writes and truncation are synchronous RPCs on the plain client. The
 * _isWriting flag tracks the switch between the two, so the first write or truncate, and the first
 * after any read, discards whatever the reader still holds before sending. Every write feeds the
 * digest calculator before it is sent. close drains the reader, finishes the digest and runs a
 * close-with-digest command under the stored permit, adopting the reported object id if none was
 * known.
 */
package com.om.mxs.client.rao;

import static com.om.mxs.client.api.MxsErrors.MXSERR_BADTRANSMISSION;
import static com.om.mxs.client.api.MxsErrors.MXSERR_CONNECTIONBROKEN;

import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CloseWithDigestCmd;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsrpcAsyncClient;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.DigestCalculator;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

/**
 * Not threadsafe, should use external synchronization
 */
class AsyncReadWriteDriver implements AsyncRWDriver {
	private static final Logger _logger = Logger.getLogger(AsyncReadWriteDriver.class.getName());
	/**
	 * Upper bound on the payload of one write RPC; a 300000 byte write goes out as sends of
	 * 131072, 131072 and 37856 bytes.
	 */
	private static final int MAX_BLOCK_SIZE = 128 * 1024;

	private final mxsrpcClient _client; // sync
	private final mxsrpcAsyncClient _aclient; // async
	private final AsyncReader _reader; // async
	private final CommandExecutor _ce;
	private final WorkPermit _permit;
	private final long _txId;
	private final byte[] _cookie;

	private final mxsInt64 _mxsTxId;
	private final mxsBytes _mxsCookie;

	private final DigestCalculator _dc;

	/**
	 * Cleared by every read and set by the first write or truncate after it, so the reader is
	 * drained only once per switch from reading to writing.
	 */
	private boolean _isWriting = false;
	private String _objectId;
	private final WorkNode _node;

	AsyncReadWriteDriver(mxsrpcClient client, CommandExecutor ce, String objectId, long txId, WorkPermit permit,
			byte[] cookie, String digestName, WorkNode node, int blocks) throws IOException {
		_client = client;
		try {
			// The asynchronous stub is derived from the same synchronous client; a failure here
			// aborts construction as an IOException naming the object id.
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
		_reader = new AsyncReader(_aclient, txId, cookie, blocks);
		_dc = DigestCalculator.getCalculator(digestName);
		_node = node;
	}

	@Override
	public Block enqueueReadAndGetNext(long offset) throws IOException {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Enqueue read and get next block, offset: " + offset);
		}
		// Reading ends write mode, so the next write or truncate drains the reader again.
		_isWriting = false;
		// An offset that is pending, or lies in [start, start + read size) of the active job, is
		// already on its way, so no second request is started for it.
		if (_reader.inProgress(offset)) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, "Offset " + offset + "  already enqueued in reader: " + _reader);
			}
		} else {
			// With a job already running, enqueue only records this offset as pending, and only if
			// no offset is pending yet; pullBlock starts it once the current job runs out.
			_reader.enqueue(offset);
		}
		// _reader always has at least 1 job at this point
		Block b = _reader.pullBlock();
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Pulled block: {0}", b);
		}
		// The block carries null data at end of file and empty data when the current job has no
		// more data, so callers must check for both before using its contents.
		return b;
	}

	@Override
	public int write(long offset, byte[] b, int off, int len) throws IOException {
		// drain the reader
		if (!_isWriting) {
			_isWriting = true;
			drainReader();
		}
		// The digest sees each range with its offset before any of it is sent; it is the value
		// close hands to the close-with-digest command.
		_dc.update(offset, b, off, len);
		int sent = sendArray(offset, b, off, len);
		// sendArray returns len or throws, so this check only guards its chunking loop.
		if (sent != len) {
			throw new RuntimeException("Programmer's error: array length: " + b.length + " but sent: " + sent);
		}
		return sent;
	}

	@Override
	public void truncate(long length) throws IOException {
		// drain the reader
		if (!_isWriting) {
			_isWriting = true;
			drainReader();
		}
		try {
			// A transport failure is logged and rethrown tagged MXSERR_BADTRANSMISSION.
			_client.rpcTruncate_2(_mxsTxId, new mxsInt64(length), new mxsBytes(_cookie));
		} catch (OncRpcException e) {
			_logger.log(Level.WARNING, "Could not truncate: " + _objectId + " to size: " + length + ", transport layer error", e);
			throw new TaggedIOException(MXSERR_BADTRANSMISSION, e);
		}
	}

	@Override
	public void flush() throws IOException {
		// drain the reader
		drainReader();
	}

	@Override
	public void close() throws IOException {
		// drain the reader
		drainReader();
		// The digest covers every range passed to write since construction.
		byte[] digest = _dc.digest();
		CloseWithDigestCmd cmd = CommandFactory.newCloseWithDigest(_objectId, _txId, digest, _cookie, _node);
		_ce.executePartial(cmd, _permit);
		// propagate valid objectId
		if (_objectId == null || _objectId.isEmpty()) {
			// Only an unknown id, null or empty, is replaced by the one the close command reports.
			_objectId = cmd.getValidOid();
		}
	}

	@Override
	public String getObjectId() {
		return _objectId;
	}

	private void drainReader() throws IOException {
		// pull all in reader
		try {
			// drainBlock hands back blocks of the active job, discarded here, until the job ends
			// with end of file or end of data or no job is left; it also clears any pending offset
			// so no new read starts. Other IOExceptions reach the caller.
			while (true) {
				_reader.drainBlock();
			}
		} catch (EndOfFileException e) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, "EOF reached");
			}
		} catch (EndOfDataException e) {
			// drain as far as we can
		}
	}

	/**
	 * Splits the byte array into packets of at most MAX_BLOCK_SIZE bytes and
	 * sends them.
	 */
	private int sendArray(long offset, byte[] arr, int off, int len) throws IOException {
		// send
		int remain = len; // amount left to send
		long currPosition = offset;
		int currOff = off; // current offset

		int sent = 0; // amount actually sent

		while (remain > 0) {
			// Full blocks go out while at least MAX_BLOCK_SIZE remains, then one shorter block; a
			// zero len sends nothing and returns 0.
			int currLen = (remain >= MAX_BLOCK_SIZE) ? MAX_BLOCK_SIZE : remain;
			send(currPosition, arr, currOff, currLen);
			currPosition += currLen;
			currOff += currLen;
			remain -= currLen;
			sent += currLen;
		}
		if (sent != len) {
			throw new RuntimeException("Programmer's error: sent: " + sent + " but byte array length: " + len);
		}
		if (remain != 0) {
			throw new RuntimeException("Programmer's error: toSend: " + remain + " but should be 0");
		}
		return sent;
	}

	private void send(long offset, byte[] arr, int off, int len) throws IOException {
		try {
			// Each chunk is a blocking RPC addressed by absolute file offset, so chunks arrive in
			// order; a transport failure is tagged MXSERR_CONNECTIONBROKEN and names this chunk's
			// offset.
			_client.rpcARaoWrite_2(_mxsTxId, new mxsInt64(offset), new mxsBytes(arr, off, len), _mxsCookie);
		} catch (OncRpcException e) {
			_logger.log(Level.WARNING, "Could not send data, tx: " + _mxsTxId.value, e);
			throw new TaggedIOException("Could not send data, tx: " + _mxsTxId.value + ", offset: " + offset, MXSERR_CONNECTIONBROKEN, e);
		}
	}
}
