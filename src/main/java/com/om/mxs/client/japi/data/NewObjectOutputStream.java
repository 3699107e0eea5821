/*
 * Wraps an ObjectOutputStream as an MxsOutputStream and passes each write, flush and cancel
 * straight to it; on close it reports the stream's object id to the listener given at
 * construction.
 */
package com.om.mxs.client.japi.data;

import com.om.mxs.client.ObjectOutputStream;
import com.om.mxs.client.japi.MxsOutputStream;

import java.io.IOException;

public class NewObjectOutputStream extends MxsOutputStream {
	private ObjectOutputStream stream;
	private ObjectEventNotifier notifier;

	public NewObjectOutputStream(ObjectOutputStream stream, ObjectEventNotifier.ObjectEventListener listener) {
		this.stream = stream;
		this.notifier = new ObjectEventNotifier();
		// A null listener leaves the notifier empty, so close tells nobody.
		if(listener != null) {
			this.notifier.addObjectListener(listener);
		}
	}

	@Override
    public void close() throws IOException {
        // The inner stream is closed first, so a failing close throws before any listener hears of
        // a created object.
        stream.close();
        String id = stream.getObjectId();
        notifier.notifyObjectCreated(id);
	}

	@Override
	public void flush() throws IOException {
		stream.flush();
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		stream.write(b, off, len);
	}

	@Override
	public void write(byte[] b) throws IOException {
		stream.write(b);
	}

	@Override
	public void write(int b) throws IOException {
		stream.write(b);
	}

	@Override
    public void cancel() throws IOException {
        stream.cancel();
    }
}
