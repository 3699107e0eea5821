/*
 * Encodes a string once and supplies the whole byte array as a single block. After that, it
 * reports CLOSE.
 */
package com.om.mxs.client;

import java.io.IOException;

public class StringSource implements ByteSource {

    private byte[] _bytes;


    StringSource (final String s) throws IOException {
        this(s, "UTF8");
    }


    StringSource (final String s, final String enc) throws IOException {
        _bytes = s.getBytes(enc);
    }


    @Override
    public byte[] next () throws IOException {
        final byte[] result = _bytes;
        // Clearing the field makes nextOperation return CLOSE, and any later next() returns null.
        _bytes = null;
        return result;
    }


    @Override
    public int nextOperation() throws IOException {
        return _bytes == null ? Transaction.CLOSE : Transaction.CONTINUE;
    }

}
