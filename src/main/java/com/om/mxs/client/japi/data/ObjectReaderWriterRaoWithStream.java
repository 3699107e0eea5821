/*
 * Serves an object through two modes that never stay open together: reads use a read-only random
 * access object opened lazily, and writes use a StreamReaderWriterImpl. A write closes any open
 * random access object first, and a read waits for pending stream writes and closes the stream
 * first. The instance registers itself on each stream as a listener, so a newly created object's
 * id is recorded here. The length is tracked locally, seeded from the "__mxs__length" attribute
 * for existing objects.
 */
package com.om.mxs.client.japi.data;

import com.om.mxs.client.Constants;
import com.om.mxs.client.japi.Utils;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.japi.mem.BufferManagerFactory;
import com.om.mxs.client.rao.RandomAccessObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

@Deprecated
class ObjectReaderWriterRaoWithStream implements ObjectReaderWriter, ObjectEventNotifier.ObjectEventListener {
    private static final Logger _logger = Logger.getLogger(ObjectReaderWriterRaoWithStream.class.getName());
    private static final BufferManagerFactory.BufferManager _bufferManager = BufferManagerFactory.getManager();
    /**
     * Direct-buffer writes of exactly this size borrow a buffer from the shared manager instead of
     * allocating one.
     */
    private static final int BLOCK_SIZE = _bufferManager.getBlockSize();

    private final Vault _vault;
    private String _objectId;
    private final ObjectEventNotifier.ObjectEventListener _listener;

    private long _length;

    private RandomAccessObject _rao;
    private StreamReaderWriterImpl _srw;
    private boolean _raoClosed = false;

    ObjectReaderWriterRaoWithStream(Vault vault, String objectId, ObjectEventNotifier.ObjectEventListener listener) {
        _vault = vault;
        _objectId = objectId;
        _listener = listener;
        _length = 0;

        if (_objectId == null) {
            // A new object gets its stream at once, so creation is under way before any write.
            createOutputStream();
        } else {
            // Get length from the existing object
            try {
                _length = (long) Utils.getVaultClient(_vault).getAttribute(objectId, "__mxs__length", new Long(0));
            } catch (IOException ex) {
                // Ignore, just means no stored length.
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Cleanup at finalization cancels a random access object that was never closed, rather
        // than committing it, and closes the stream.
        if (!_raoClosed && _rao != null)
            _rao.cancel();

        if (_srw != null) {
            _srw.close();
        }
    }

    @Override
    public void close() throws IOException {
        if (_rao != null) {
            _logger.fine("Closing RandomAccessObject " + _objectId);
            try {
                _rao.close();
                _raoClosed = true;
                _rao = null;
            } catch (IOException ex) {
                throw ex;
            }
        }

        // Closing a new object with no stream makes one and calls close again, so the object is
        // created even if nothing was written. The second call finds the stream and closes it,
        // which ends the recursion.
        if (_srw == null) {
            if (_objectId == null) // New object
            {
                createOutputStream();
                // Need to call close on the newly created object
                close();
            }
        } else {
            // Close the object streamer
            closeOutputStream();

            _logger.fine("Setting size on close to: " + _length);
        }
    }

    @Override
    public void flush() throws IOException {
        if (_srw != null) {
            try {
                // Make sure no writes are still in-flight
                _srw.waitUntilWriteFinished();
            } catch (IOException ex) {
                throw ex;
            }
        }
    }

    @Override
    public long length() {
        return _length;
    }

    @Override
    public int read(ByteBuffer bb, long pos) throws IOException {
        return read(bb, pos, Constants.DEFAULT_READ_CHUNK_BYTES);
    }

    @Override
    public int read(ByteBuffer bb, long pos, int readChunkSize) throws IOException {
        int bytesRead = 0;

        if (_srw != null) {
            // Finish and close pending writes before reading
            closeOutputStream();
        }

        try {
            if (_rao == null)
                initRao(readChunkSize);

            // The object seeks only when the requested position differs from its own, so
            // sequential reads skip the seek.
            long raoPos = _rao.getPos();
            if (raoPos != pos) {
                _logger.finest("seeking to pos: {}, previous: {}" + pos + raoPos);
                _rao.seek(pos);
            }

            if (bb.remaining() > 0) {
                bytesRead = _rao.read(bb);
            }
        } catch (IOException ex) {
            throw ex;
        }
        return bytesRead;
    }

    @Override
    public void write(ByteBuffer bb, long pos) throws IOException {
        if (_rao != null) {
            // Close the open Rao before writing
            close();
        }

        if (_srw == null) {
            createOutputStream();
        }

        int dataSize = bb.remaining();

        byte[] array;

        if (bb.hasArray()) {
            int bufferPos = bb.position();
            // The backing array is passed as is only when the data starts at index 0.
            // writeIntoStream is given dataSize, so a longer array is still bounded.
            if (bufferPos == 0 && bb.arrayOffset() == 0)
                array = bb.array();
            else {
                array = new byte[dataSize];
                System.arraycopy(bb.array(), bb.arrayOffset() + bufferPos, array, 0, dataSize);
            }

            // Update the bytebuffer position
            bb.position(bufferPos + dataSize);
        } else {
            if (dataSize != BLOCK_SIZE)
                array = new byte[dataSize];
            else
                array = _bufferManager.getBuffer();

            bb.get(array);
        }

        try {
            _srw.writeIntoStream(pos, array, dataSize);
            // Example: length 100 and 20 bytes at position 90 give 110. A write at 50 leaves 100.
            if (_length < (pos + dataSize)) { // If we are making the object longer, update length
                _length = (pos + dataSize);
            }
        } catch (IOException ex) {
            throw ex;
        }
    }

    @Override
    public void truncate(long size) throws IOException {
        if (_rao != null) {
            // Close the open Rao
            close();
        }
        // Truncate always starts a fresh stream, after pending writes are finished, before asking
        // for the new size.
        closeOutputStream();
        createOutputStream();

        try {
            _srw.truncate(size);
            _length = size;
            _logger.fine("Setting size on truncate for {}, ne length: {}" + _objectId + _length);
        } catch (IOException ex) {
            throw ex;
        }
    }

    private void initRao(int readChunkSize) throws IOException {
        // The chunk size comes from the first read that opens the object. Later reads reuse it
        // until a write or truncate closes the object.
        _rao = Utils.getVaultClient(_vault).getRandomAccessObject(_objectId, "r", readChunkSize, null);

        if (_rao == null)
            throw new IOException("RAO is null for " + _objectId);
    }

    private void closeOutputStream() throws IOException {
        if (_srw != null) {
            try {
                // Wait for all writes to finish
                _srw.waitUntilWriteFinished();

                // Allow writing a new object
                _srw.close();
                _srw = null;
            } catch (IOException ex) {
                throw ex;
            }
        }
    }

    private void createOutputStream() {
        if (_srw == null) {
            _srw = new StreamReaderWriterImpl(this, _vault, _objectId);
            _srw.addObjectListener(_listener);
            // Each new stream gets the caller's listener and this object, so objectCreated reaches
            // both.
            _srw.addObjectListener(this);
        }
    }

    private void setObjectId(String id) {
        _objectId = id;
    }

    @Override
    public void objectCreated(String objectId) {
        // Only the first id is kept. Later notifications do not replace it.
        if (_objectId == null) {
            setObjectId(objectId);
        }
    }

    @Override
    public void cancel() throws IOException {
        // A random access object already closed is not cancelled. Any open stream is cancelled as
        // well.
        if (!_raoClosed && _rao != null) {
            _rao.cancel();
        }

        if (_srw != null) {
            _srw.cancel();
        }
    }
}
