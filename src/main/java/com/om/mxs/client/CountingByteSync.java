/*
 * Wraps a ByteSync and forwards every call to it. It totals the bytes passed to either setNext
 * overload, and calls to next() add nothing to the count.
 */
package com.om.mxs.client;

import java.io.IOException;

public class CountingByteSync implements ByteSync {
	private ByteSync _sync;
	private long _count;

	public CountingByteSync(ByteSync sync) {
		_sync = sync;
		_count = 0;
	}

	@Override
	public int next() throws IOException {
		return _sync.next();
	}

	@Override
	public void setNext(byte[] bytes) throws IOException {
		_sync.setNext(bytes);
		_count += bytes.length;
	}

	public long getCount() {
		return (_count);
	}

	@Override
	public void setNext(byte[] bytes, int off, int len) throws IOException {
		_sync.setNext(bytes, off, len);
		// Only len is counted, not the whole array, so setNext(buf, 10, 5) adds 5.
		_count += len;
	}
}
