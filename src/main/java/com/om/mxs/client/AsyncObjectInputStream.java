/*
 * Streams an object's bytes by handing every read, close and cancel to a random access object that
 * the factory builds from the node's RPC client, the permit and its authentication. The
 * constructor positions that object at the requested offset. The transaction id is kept only to
 * report it back.
 */
package com.om.mxs.client;

import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.rao.RandomAccessObject;
import com.om.mxs.client.rao.RandomAccessObjectFactory;
import com.om.mxs.client.utils.Params;

import java.io.IOException;

/**
 * Input stream of the asynchronous protocols: reads through an async random access object
 * on a read (mode 4) transaction.
 */
class AsyncObjectInputStream extends InternalObjectInputStream {

	private final RandomAccessObject _rao;
	private final long _txid;

	AsyncObjectInputStream(String objectId, long offset, int bytesPerCall, long txid, Params params, WorkNode node,
			WorkPermit permit, CommandExecutor ce) throws IOException {
		_txid = txid;
		_rao = RandomAccessObjectFactory.getRandomAccessObjectAsync(objectId, txid, bytesPerCall, params,
				node.get_rpcclient(), permit, permit.authenticate(), ce, node);
		// If the seek fails, the random access object is closed before the exception is rethrown,
		// because the caller never receives the stream and could not close it.
		try {
			_rao.seek(offset);
		} catch (IOException e) {
			_rao.close();
			throw e;
		}
	}

	@Override
	public int read() throws IOException {
		return _rao.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return _rao.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		_rao.close();
	}

	@Override
	public void cancel() throws IOException {
		_rao.cancel();
	}

	@Override
	long get_transactionId() {
		return _txid;
	}
}
