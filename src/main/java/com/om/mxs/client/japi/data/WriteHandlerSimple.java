/*
 * Writes each chunk straight to an OutputStream, so init and waitUntilFinished have nothing to do.
 */
package com.om.mxs.client.japi.data;

import java.io.IOException;
import java.io.OutputStream;

public class WriteHandlerSimple implements WriteHandler {

	private OutputStream _stream;
	
	public WriteHandlerSimple(OutputStream stream) {
		_stream = stream;
	}
	
	@Override
	public void init() {		
	}

	@Override
	public void write(byte[] data, int dataSize) throws IOException {
		_stream.write(data, 0, dataSize);
	}

	@Override
	public void waitUntilFinished() throws IOException {
	}

	@Override
	public void release() {
		// This only drops the reference and does not close the stream.
		_stream = null;
	}
	
}
