/*
 * Reports a fixed block size and discards everything written to it.
 */
package com.om.mxs.client;

import java.io.IOException;

public class SimpleByteSync implements ByteSync {

    protected int _blockSize;

    public SimpleByteSync ( final int blockSize ) {
        _blockSize = blockSize;
    }


    @Override
    public int next() {
        return _blockSize;
    }


    @Override
    public void setNext(byte[] bytes) {
    }

    @Override
    public void setNext(byte[] bytes, int off, int len) throws IOException {
    }
}
