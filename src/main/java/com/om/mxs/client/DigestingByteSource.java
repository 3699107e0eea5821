package com.om.mxs.client;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class implements a byte source that calculates
 * an MD5 hash value for all the bytes received from it's
 * wrapped source.
 */
public class DigestingByteSource implements ByteSource {

    /**
     * The source from which to get bytes
     */
    private ByteSource _source;

    /**
     * The digest used for calculation
     */
    private MessageDigest _digest;

    /**
     * Constructs a new source using the given wrapped source.
     * The digest will be initialized using the MD5 algorithm.
     */
    public DigestingByteSource(ByteSource source) throws IOException {
        try {
            _source = source;
            _digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            IOException ioe = new IOException();
            ioe.initCause(ex);
            throw ioe;
        }
    }

    /**
     * Constructs a new source with the given digest using the given
     * wrapped source. The digest is supposed to be initialized.
     */
    public DigestingByteSource(ByteSource source, MessageDigest digest) {
        _source = source;
        _digest = digest;
    }

    /**
     * Gets the next call on the wrapped source.
     */
    @Override
    public int nextOperation() throws IOException {
        return _source.nextOperation();
    }

    /**
     * Gets the next array of bytes from the wrapped source
     * and digests it before returning the value to the
     * content using this source.
     */
    @Override
    public byte[] next() throws IOException {
        byte[] result = _source.next();
        _digest.update(result);
        return result;
    }

    /**
     * Gets the complete digest for this source.
     */
    public byte[] getDigest() {
        return _digest.digest();
    }
}
