/*
 * Wraps a ByteSource and forwards each call to it. The length of every array returned by next() is
 * added to a running total, which getCount() reports.
 */
package com.om.mxs.client;

import java.io.IOException;

public class CountingByteSource implements ByteSource {
	private ByteSource _source;
	private long _count;

	public CountingByteSource(ByteSource source) {
		_source = source;
		_count = 0;
	}

	@Override
	public int nextOperation() throws IOException {
		return _source.nextOperation();
	}

	@Override
	public byte[] next() throws IOException {
		byte[] result = _source.next();
		_count += result.length;
		return result;
	}

	public long getCount() {
		return (_count);
	}

}
