/*
 * Produces a set number of random blocks. nextOperation signals CONTINUE while blocks remain and
 * CLOSE once the count reaches zero; each next() spends one block.
 */
package com.om.mxs.client;

import java.io.IOException;
import java.util.Random;

public class RandomByteSource implements ByteSource {

    private byte[] _block;
    private int _nbrOfBlocks;
    private Random _random;


    public RandomByteSource (final int blockSize, final int nbrOfBlocks) {
        _block = new byte[blockSize];
        _nbrOfBlocks= nbrOfBlocks;
        _random = new Random();
    }


    @Override
    public int nextOperation() throws IOException {
        return _nbrOfBlocks > 0 ? Transaction.CONTINUE : Transaction.CLOSE;
    }


    @Override
    public byte[] next() throws IOException {
        _nbrOfBlocks--;
        // One buffer is refilled and returned on every call, so the previous block must be used
        // before the next call.
        _random.nextBytes(_block);
        return _block;
    }

}
