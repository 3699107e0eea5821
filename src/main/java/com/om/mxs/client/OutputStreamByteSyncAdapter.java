/*
 * Adapts an OutputStream to ByteSync by writing each block handed to setNext straight to the
 * stream. next() always reports the block size fixed at construction.
 */
package com.om.mxs.client;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamByteSyncAdapter implements ByteSync {

    private OutputStream _out;
    private int _blockSize;


    public OutputStreamByteSyncAdapter ( final OutputStream out) {
        // Without an explicit size, 64 * 1024 = 65536 bytes per block is used.
        this( out, 64 * 1024);
    }

    public OutputStreamByteSyncAdapter ( final OutputStream out, final  int blockSize) {
        _out = out;
        _blockSize = blockSize;
    }


    @Override
    public int next() throws IOException {
        return _blockSize;
    }


    @Override
    public void setNext(byte[] bytes) throws IOException {
        _out.write(bytes);
    }


    @Override
    public void setNext(byte[] bytes, int off, int len) throws IOException {
        _out.write(bytes, off, len);
    }

}
