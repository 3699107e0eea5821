/*
 * Declares a contract for requesting a byte range whose result arrives later through a callback,
 * as data or an exception.
 */
package com.om.mxs.client.rao;

import java.io.IOException;

public interface AsyncBatchReader {

	public void batchRead(long offset, int bytesToRead, ReadCallback cb) throws IOException;

	public void cancel();

	public interface ReadCallback {

		public void onData(long offset, byte[] data);

		public void onFailure(Exception e);

	}

}
