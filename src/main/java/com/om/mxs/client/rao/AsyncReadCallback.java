package com.om.mxs.client.rao;

import java.io.IOException;

/**
 * A callback given by a client of the read driver for processing data.
 * 
 *@see {@link AsyncReadJob}
 *
 */
public interface AsyncReadCallback {

	/**
	 * Operation is successful.
	 * 
	 * @param data
	 */
	public void onReply(byte[] data);

	/**
	 * When error occurred during read.
	 * 
	 * @param exc
	 */
	public void onError(IOException exc);

}
