package com.om.mxs.client.rao;

import com.om.mxs.client.stubs.mxsrpcAsyncClient;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads blocks through one asynchronous job at a time, keeping at most one
 * pending offset.
 */
class AsyncReader {
	private static final Logger _logger = Logger.getLogger(AsyncReader.class.getName());
 
	private static final int TIMEOUT_RESULT_MS = 5000;

	private static final int BLOCK_SIZE = 64 * 1024; // 64k

	private final mxsrpcAsyncClient _arpcclient;
	private final long _txId;
	private final byte[] _cookie;
	private final int _bytesToRead;

	private long _currentStart = -1;
	private long _currentMax = -1;
	private long _currentOffset = -1;
	private long _pending = -1; // only 1 value makes sense

	private AsyncReadJob _job = null;

	AsyncReader(mxsrpcAsyncClient client, long txId, byte[] cookie, int blocksToRead) {
		_arpcclient = client;
		_txId = txId;
		_cookie = cookie;

		if (blocksToRead < 1) {
			throw new IllegalArgumentException("Number of blocks to read should be > 0, was: " + blocksToRead);
		}
		_bytesToRead = blocksToRead * BLOCK_SIZE;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		dispose();
	}

	private void dispose() {
		jobFinished();
	}

	void cancel() {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Cancel async read: " + this + " with job: " + _job + ", init offset: " + _currentStart);
		}
		dispose();
	}

	boolean inProgress(long offset) {
		if (_pending == offset) {
			return true;
		}
		return (_job != null && offset >= _currentStart && offset < _currentMax);
	}

	void enqueue(long offset) throws IOException {
		if (_job == null) {
			long toRun;

			if (_pending == -1) {
				toRun = offset;
			} else {
				toRun = _pending;
				_pending = -1;
			}
			_currentStart = toRun;
			_currentMax = toRun + _bytesToRead;
			_currentOffset = toRun;
			// we send request without status check
			sendRequest();
		} else {
			if (_pending == -1) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.log(Level.FINE, "Added offset as pending: " + offset);
				}
				_pending = offset;
			}
			// ignore if already set
		}
	}

	/**
	 * True while a job is active.
	 */
	boolean hasBlocks() {
		return (_job != null);
	}

	/**
	 * Pull the next block of the current job. When the job has no more data, the
	 * job is finished and a pending offset, if any, is started as the next job.
	 * The returned block has null data at end of file and empty data at the end
	 * of the current job.
	 */
	Block pullBlock() throws IOException {
		byte[] b = null;

		boolean eof = false;
		try {
			b = _job.getNextBlock();
			Block block = new Block(_currentOffset, b);
			_currentOffset += b.length;
			return block;
		} catch (EndOfFileException e) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, "EOF reached");
			}
			eof = true;
		} catch (EndOfDataException e) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, "EOD reached, no more data in current job");
			}
		} catch (IOException e) {
			throw e;
		}

		// EOF/EOD
		b = (eof) ? null : new byte[0];
		Block block = new Block(_currentOffset, b);
		jobFinished();
		// check if pending job
		if (_pending != -1) {
			long nextOffset = _pending;
			_pending = -1; // reset before enqueue call
			enqueue(nextOffset);
		}
		return block;
	}

	/**
	 * Removes the next block of the current job. The job is finished when it
	 * throws; EndOfDataException is thrown when no job is active.
	 */
	Block drainBlock() throws EndOfFileException, EndOfDataException, IOException {
		// callers call this until EOD
		_pending = -1;
		if (_job != null) {
			try {
				byte[] b = _job.getNextBlock();
				Block block = new Block(_currentOffset, b);
				_currentOffset += b.length;
				return block;
			} catch (EndOfFileException e) {
				jobFinished();
				throw e;
			} catch (EndOfDataException e) {
				jobFinished();
				throw e;
			} catch (IOException e) {
				jobFinished();
				throw e;
			}
		} else {
			throw new EndOfDataException(this._currentOffset);
		}
	}

	private void jobFinished() {
		_currentStart = -1;
		_currentMax = -1;
		_currentOffset = -1;
		try {
			if (_job != null) {
				_job.cancel();
			}
		} finally {
			_job = null;
		}
	}

	private void sendRequest() throws IOException {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Create job for offset: " + _currentStart + " , to read bytes: " + _bytesToRead);
		}
		_job = new AsyncReadJobImpl(_currentStart, _bytesToRead, _txId, _arpcclient, _cookie, TIMEOUT_RESULT_MS);
		_job.trigger();
	}

	@Override
	public String toString() {
		return super.toString() + ", start=" + _currentStart + ", max=" + _currentMax + ", offset=" + _currentOffset + ", pending: "
				+ _pending + ", job: " + _job;
	}
}
