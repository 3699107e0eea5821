package com.om.mxs.client.japi.data;

import com.om.mxs.client.Constants;
import com.om.mxs.client.ObjectOutputStream;
import com.om.mxs.client.japi.SeekableByteChannel;
import com.om.mxs.client.japi.Utils;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides a Channel of type {@link SeekableByteChannel} with capability to truncate the bound object
 * This implementation does not support read or write operations.
 * 
 */
public class TruncableObjectChannel implements SeekableByteChannel {
    
    ObjectOutputStream _stream;
    Vault _vault;
    String _objectId;
    
    /**
     * Atomic so that close and cancel act at most once between them, even when called from several
     * threads.
     */
    private AtomicBoolean _open = new AtomicBoolean(true);

    /**
     * Creates a channel bound to the given object.
     * 
     * @param vault The vault containing the object
     * @param objectId The id of the object bound to this channel
     */
    public TruncableObjectChannel(Vault vault, String objectId) throws IOException {
        _vault = vault;
        _objectId = objectId;
    }

    @Override
    public long position() throws IOException {
        // no read access so this will always be zero
        return 0;
    }

    @Override
    public SeekableByteChannel position(long newPosition) throws IOException {
        // positioning is not supported
        throw new IOException("Invalid operation");
    }

    @Override
    public long size() throws IOException {
        try {
            checkStreamStatus();
            // The size is read from the object's length attribute rather than from a stream, with
            // 0 passed as the fallback value.
            return Utils.getVaultClient(_vault).getAttribute(_objectId, "__mxs__length", 0l);
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public SeekableByteChannel truncate(long size) throws IOException {
        try {
            checkStreamStatus();
            // Each truncate commits the previous truncating stream before opening a new one. Only
            // the latest stays open, until close, cancel or the next truncate.
            if (_stream != null) {
                _stream.close();
            }
            _stream = Utils.getVaultClient(_vault).createOutputStream(_objectId, size, null, Constants.OPEN_WRITE_TRUNCATE);
            return this;
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        // we do not support reading from this channel
        throw new IOException("Invalid operation");
    }

    @Override
    public void close() throws IOException {
        try {
            // A second close, or a close after cancel, does nothing.
            if(_open.compareAndSet(true, false)) {
                if(_stream != null)
                    _stream.close();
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
    public int write(ByteBuffer src) throws IOException {
        // we do not support writing to this channel
        throw new IOException("Invalid operation");
    }

    @Override
    public void cancel() throws IOException {
        try {
            // Cancel after close or cancel does nothing, so a committed truncation is not
            // cancelled.
            if(_open.compareAndSet(true, false)) {
                if(_stream != null)
                    _stream.cancel();
            }
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }
    
    
    private void checkStreamStatus() throws IOException {
        if(!isOpen())
            throw new IOException("Stream closed");
    }



}
