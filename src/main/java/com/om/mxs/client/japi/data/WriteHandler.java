/*
 * Declares chunked writing: setup, writes of the first dataSize bytes, a completion wait and
 * release.
 */
package com.om.mxs.client.japi.data;

import java.io.IOException;

public interface WriteHandler {

	public  void init();

	public  void write(byte[] data, int dataSize) throws IOException;

	public  void waitUntilFinished() throws IOException;

	public  void release();

}
