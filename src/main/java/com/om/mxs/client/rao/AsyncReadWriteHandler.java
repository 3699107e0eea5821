package com.om.mxs.client.rao;

import java.io.Closeable;
import java.io.IOException;

public interface AsyncReadWriteHandler extends Closeable {

	/**
	 * Read an arbitrary block starting at offset. The length is fixed to the
	 * number of blocks passed during creation of this object, each block is 64k
	 * long. Will terminate with EOF if end-of-file reached during read
	 * operation.
	 */
	public void readAsync(long offset, AsyncReadCallback cb) throws IOException;

	int write(long offset, byte[] arr, int off, int len) throws IOException;

	/**
	 * Set file length to the specified value.
	 */
	void truncate(long length) throws IOException;

	/**
	 * Flush any received writes.
	 */
	void flush() throws IOException;

	/**
	 * Close protocol: closes the transaction with the computed digest.
	 */
	@Override
	void close() throws IOException;

	/**
	 * Get the objectId; after close it is the valid objectId if none was known
	 * before.
	 */
	String getObjectId();
}
