package com.om.mxs.client.japi;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Handle used to provide an OutputStream derivate that supports cancel, close, write and related methods.
 *
 */
public abstract class MxsOutputStream extends OutputStream implements Cancellable {
		/**
		 * Cancels a stream.
		 */
		@Override
		public abstract void cancel() throws IOException;

		@Override
		public abstract void write(int b) throws IOException;

		@Override
		public abstract void write(byte[] b) throws IOException;

		@Override
		public abstract void write(byte[] b, int off, int len) throws IOException;

		@Override
		public abstract void flush() throws IOException;

		/**
		 * Closes the output stream.
		 */
		@Override
		public abstract void close() throws IOException;
}
