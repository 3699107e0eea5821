package com.om.mxs.client;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ObjectOutputStream extends OutputStream {
	
	/** Returns newly created blob ID */
	public abstract String getObjectId();
	
	/**
	 * Cancels the stream. Notifies the server that the stream has been
	 * cancelled and any data written should be discarded.
	 * 
	 * @throws IOException
	 *             a general error has occurred
	 */
	public abstract void cancel() throws IOException;

	/**
	 * Sets a default acceptable timeout for this operation (in milliseconds).
	 * 
	 * @param millis
	 *            the specified timeout, in milliseconds
	 */
	public abstract void setTimeout(long millis);

}
