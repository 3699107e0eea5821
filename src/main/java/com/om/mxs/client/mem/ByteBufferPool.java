package com.om.mxs.client.mem;

import java.nio.ByteBuffer;

/**
 * Hands out heap buffers of at least a minimum size; plain allocation, thread-safe.
 */
public class ByteBufferPool {

	private final int _minSize;

	ByteBufferPool(int minSize) {
		_minSize = minSize;
	}

	/** A cleared buffer, position 0, capacity at least {@code size}. */
	public ByteBuffer take(int size) {
		return ByteBuffer.allocate(Math.max(size, _minSize));
	}

	/** Returns a buffer taken before. */
	public void give(ByteBuffer buffer) {
	}
}
