package com.om.mxs.client.rao;

import java.io.Closeable;
import java.io.IOException;

/**
 * Driver for reading and writing data from and to C.A.S. objects asynchronously.
 *
 */
public interface AsyncRWDriver extends Closeable {

	int write(long offset, byte[] buf, int off, int len) throws IOException;
	
	Block enqueueReadAndGetNext(long offset) throws EndOfFileException, IOException;

	/**
	 * Truncate in case of writing.
	 * 
	 * @param offset
	 * @throws IOException
	 */
	void truncate(long offset) throws IOException;

	/**
	 * For write only: flush data to storage.
	 * 
	 * @throws IOException
	 */
	void flush() throws IOException;

	@Override
	void close() throws IOException;

	String getObjectId();
	
}
