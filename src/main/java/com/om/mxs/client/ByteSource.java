package com.om.mxs.client;

import java.io.IOException;

/**
 * Interface for network transactions where unknown amount of data items have to
 * be sent in a loop, but blocking call.
 * 
 */
public interface ByteSource extends Transaction {
	
	/**
	 * Request the next operation here. Call this before {@link #next()}
	 * @return The next operation
	 * @throws IOException
	 */
	public int nextOperation() throws IOException;

	/**
	 * Fetch next byte item from data source.
	 * 
	 * @return the next byte item.
	 * @throws IOException
	 *             In case of network failure.
	 */
	public byte[] next() throws IOException;
}
