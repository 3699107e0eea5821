/*
 * Supplies the same prefilled block of bytes a set number of times: nextOperation reports CONTINUE
 * while blocks remain and CLOSE after, next counts one off, and reset reloads the count for reuse.
 */
package com.om.mxs.client;

import java.io.IOException;

public class SimpleByteSource implements ByteSource {

    private final byte[] _chars = new byte[16];
    private final byte[] _block;
    protected int _nbrOfBlocks;


    public SimpleByteSource ( final int blockSize, final int nbrOfBlocks ) {
        for (int i = 0; i < _chars.length - 1; i++) {
            _chars[i] = (byte)(0x61 + i);    // a-o
        }
        _chars[_chars.length - 1] = 10; // newline

        _block = new byte[blockSize];
        for (int i = 0; i < blockSize; i++) {
            // Repeats the 16-byte pattern, so a block size of 20 gives the letters, a newline,
            // then the first four letters again.
            _block[i] = _chars[i % _chars.length];
        }
        _nbrOfBlocks = nbrOfBlocks;
    }


    @Override
    public int nextOperation() throws IOException {
        return _nbrOfBlocks > 0 ? Transaction.CONTINUE : Transaction.CLOSE;
    }


    @Override
    public byte[] next() {
        // Each call returns the same array instance.
        _nbrOfBlocks--;
        return _block;
    }


    public SimpleByteSource reset(final int nbrOfBlocks) {
        _nbrOfBlocks = nbrOfBlocks;
        return this;
    }


}
