package com.om.mxs.client.mem;

/**
 * Hands out byte arrays; plain allocation, thread-safe.
 */
public class BufferManager {

	/** An array of at least {@code len} bytes. */
	public byte[] take(int len) {
		return new byte[len];
	}

	/** Returns an array taken before. */
	public void give(byte[] buffer) {
	}
}
