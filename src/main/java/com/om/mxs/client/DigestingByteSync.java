package com.om.mxs.client;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class implements a byte sync that calculates
 * an MD5 hash value for all the bytes delivered to it.
 * The actual writes are passed on to the wrapped sink
 * it this class is constructed with. The calculated
 * hash value can be accessed using getDigest().
 */
public class DigestingByteSync implements ByteSync {

    /**
     * The sink wrapped by this sync.
     */
    private ByteSync _sync;

    /**
     * The digest used for calculation
     */
    private MessageDigest _digest;

    /**
     * Constructs a new sync using the given wrapped sink.
     * The digest will be initialized using the MD5 algorithm.
     */
    public DigestingByteSync(ByteSync sync) throws IOException {
        try {
            _sync = sync;
            _digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            IOException ioe = new IOException();
            ioe.initCause(ex);
            throw ioe;
        }
    }

    /**
     * Constructs a new sync with the given digest using the given
     * wrapped sink. The digest is supposed to be initialized.
     */
    public DigestingByteSync(ByteSync sync, MessageDigest digest) {
        _sync = sync;
        _digest = digest;
    }

    /**
     * Gets the next call on the wrapped sink.
     */
    @Override
    public int next() throws IOException {
        return _sync.next();
    }

    /**
     * Adds the given array of bytes to the digest
     * and then passes it to the wrapped sink.
     */
    @Override
    public void setNext(byte[] bytes) throws IOException {
        _sync.setNext(bytes);
        _digest.update(bytes);
    }

    /**
     * Gets the complete digest for this sync.
     */
    public byte[] getDigest() {
        return _digest.digest();
    }

    @Override
    public void setNext(byte[] bytes, int off, int len) throws IOException {
        _sync.setNext(bytes, off, len);
        _digest.update(bytes, off, len);
    }
}
