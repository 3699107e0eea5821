/*
 * Exposes a random access object with offsets as an ObjectReaderWriter, so every read and write
 * names its own position. The length is kept locally: it starts from the stored "__mxs__length"
 * attribute when an object id is given, grows when a write ends past it, and is replaced by
 * truncate. An object opened without an id gets its id from the object on close, and the listener
 * is told.
 */
package com.om.mxs.client.japi.data;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.japi.Utils;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.rao.RandomAccessObjectWithOffsets;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

class ObjectReaderWriterRao implements ObjectReaderWriter {
    private static final Logger LOG = Logger.getLogger(ObjectReaderWriterRao.class.getName());

    private final RandomAccessObjectWithOffsets rao;
    private final ObjectEventNotifier.ObjectEventListener listener;
    private String objectId;
    private long length = 0;


    ObjectReaderWriterRao(Vault vault, String objectId, ObjectEventNotifier.ObjectEventListener listener, com.om.mxs.client.Attribute[] attributes) throws IOException {
        this.objectId = objectId;
        this.listener = listener;
        if (objectId != null) {
            try {
                // If the attribute cannot be read, length stays 0.
                length = (long) Utils.getVaultClient(vault).getAttribute(objectId, "__mxs__length", new Long(0));
            } catch (IOException ex) {
                // Ignore, just means no stored length.
            }
        }

        rao = Utils.getVaultClient(vault).getRandomAccessObjectWithOffsets(objectId, "rw", attributes);
    }

    @Override
    public void write(ByteBuffer bb, long pos) throws IOException {
        // remaining() is taken before the write, which may consume the buffer. Example: length 100
        // and 50 bytes at position 80 gives a length of 130.
        if (bb.remaining() + pos > length) {
            length = bb.remaining() + pos;
        }
        rao.write(pos, bb);
    }

    @Override
    public void truncate(long size) throws IOException {
        // The local length is set only after setLength succeeds, so a failure leaves it unchanged.
        rao.setLength(size);
        length = size;
    }

    @Override
    public void flush() throws IOException {
        rao.flush();
    }

    @Override
    public void close() throws IOException {
        rao.close();

        // Only objects opened without an id report objectCreated, and only after close has
        // completed.
        if (objectId == null) {
            objectId = rao.getObjectId();
            listener.objectCreated(objectId);
        }
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public int read(ByteBuffer bb, long pos, int readChunkSize) throws IOException {
        // readChunkSize is not used here; the chunking was fixed when the object was opened.
        return read(bb, pos);
    }

    @Override
    public int read(ByteBuffer bb, long pos) throws IOException {
        return rao.read(pos, bb);
    }

    @Override
    public void cancel() throws IOException {
        rao.cancel();
    }
}
