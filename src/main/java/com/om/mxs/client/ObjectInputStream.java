package com.om.mxs.client;

import java.io.IOException;
import java.io.InputStream;

public abstract class ObjectInputStream extends InputStream {

	/**
	 * Cancels the stream. Notifies the server that the stream has been finished
	 * and any data which was not read will be discarded.
	 * 
	 * @throws IOException
	 *             a general error has occurred
	 */
	public abstract void cancel() throws IOException;

}
