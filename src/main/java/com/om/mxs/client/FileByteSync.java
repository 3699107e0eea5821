package com.om.mxs.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This implementation of a byte sync replicates
 * all writes into a wrapped sink and a file
 * sink.
 */
public class FileByteSync implements ByteSync {

    /**
     * The wrapped sink
     */
    private ByteSync _sync;

    /**
     * The output stream to write to
     */
    private OutputStream _out;

    /**
     * Constructs a new sync using the given two arguments.
     * The file is opened for writing here.
     */
    public FileByteSync(File file, ByteSync sync) throws IOException {
        _sync = sync;
        _out = new FileOutputStream(file);
    }

    /**
     * Redirects the next operation call to the wrapped sink.
     */
    @Override
    public int next() throws IOException {
        return _sync.next();
    }

    /**
     * Sets the next bytes to the wrapped sink and then
     * writes them to the destination stream.
     */
    @Override
    public void setNext(byte[] bytes) throws IOException {
        _sync.setNext(bytes);
        _out.write(bytes);
    }

    public void close() throws IOException {
        _out.close();
    }

    @Override
    public void setNext(byte[] bytes, int off, int len) throws IOException {
        _sync.setNext(bytes, off, len);
        _out.write(bytes, off, len);
    }
}
