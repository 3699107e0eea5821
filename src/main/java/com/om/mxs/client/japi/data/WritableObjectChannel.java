/*
 * Adapts an ObjectOutputStream to a write-only byte channel. Each write drains the buffer into the
 * stream. Close and cancel share one atomic open flag, so whichever is called first does the work
 * and later calls do nothing. A successful close then reports the stream's object id to the
 * registered listener. Stream IOExceptions are passed through ExceptionUtils.wrap before being
 * rethrown.
 */
package com.om.mxs.client.japi.data;

import com.om.mxs.client.ObjectOutputStream;
import com.om.mxs.client.japi.MxsByteChannel;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Channel for writing data to an object directly. 
 */
public class WritableObjectChannel implements MxsByteChannel {

    private ObjectOutputStream _stream;
    private ObjectEventNotifier _notifier;
    private AtomicBoolean _open = new AtomicBoolean(true);

    /**
     * Creates a channel writing to the given stream; the listener, if any,
     * is notified when the object has been created.
     */
    public WritableObjectChannel(ObjectOutputStream stream, ObjectEventNotifier.ObjectEventListener listener) {
        _stream = stream;
        _notifier = new ObjectEventNotifier();
        if(listener != null)
            _notifier.addObjectListener(listener);
    }

    @Override
    public int write(ByteBuffer src) throws IOException {
        try {
            // All remaining bytes are copied, which moves src's position to its limit. An empty
            // buffer writes nothing and returns 0.
            byte[] data = new byte[src.remaining()];
            src.get(data);
            _stream.write(data);
            return data.length;
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // The flag is cleared before the stream call, so a close or cancel that throws still
            // leaves the channel closed and is not retried.
            if(_open.compareAndSet(true, false)) {
                _stream.close();
                // notify listeners of the created object
                String id = _stream.getObjectId();
                _notifier.notifyObjectCreated(id);
            }
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public boolean isOpen() {
        return _open.get();
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        // no reading from this channel
        throw new IOException("Invalid operation on write-only channel");
    }

    @Override
    public void cancel() throws IOException {
        try {
            if(_open.compareAndSet(true, false)) {
                // A cancelled channel never notifies listeners.
                _stream.cancel();
            }
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

}
