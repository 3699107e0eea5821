/*
 * Holds two process-wide instances created once at class load: a heap ByteBuffer pool with a 64
 * KiB minimum and a universal BufferManager.
 */
package com.om.mxs.client.mem;

public class BufferManagerFactory {

	private static final ByteBufferPool _heap64K = new ByteBufferPool(64 * 1024);
	private static final BufferManager _universal = new BufferManager();

	/** Heap buffers of at least 64 KiB. */
	public static ByteBufferPool getByteBufferPoolOnHeap_64K() {
		return _heap64K;
	}

	public static BufferManager getUniversalStatic() {
		return _universal;
	}
}
