package com.om.mxs.client.japi.mem;

public class BufferManagerFactory {

	private static final BufferManager _manager = new BufferManager();

	public static BufferManager getManager() {
		return _manager;
	}

	/** Hands out arrays of exactly one block (64 KiB). Thread-safe. */
	public static class BufferManager {
		public int getBlockSize() {
			return 64 * 1024;
		}

		public byte[] getBuffer() {
			return new byte[getBlockSize()];
		}
	}
}
