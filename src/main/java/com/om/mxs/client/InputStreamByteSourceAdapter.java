package com.om.mxs.client;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides an adapter from an input strem to the byte source interface.
 *
 * This shows that we get the data in bulks but signalize it back as being done.
 * TODO: Minimize memcpy here
 *
 */
public class InputStreamByteSourceAdapter implements ByteSource {

    /**
     * The stream from which to get the bytes
     */
    private InputStream _in;

    /**
     * The buffer in which to store the bytes from the stream in
     */
    private byte[] _buffer;

    /**
     * Whether to read a buffer or not
     */
    private boolean _readBuffer = false;

    /**
     * Whether the end-of-stream has been reached
     */
    private boolean _eof = false;

    /**
     * Whether to throw the last buffer in the next call
     */
    private boolean _readLast = false;

    /**
     * Creates a new adapter for the given InputStream with a buffer of 64k.
     */
    public InputStreamByteSourceAdapter(InputStream in) {
        // The default block size is 0x10000 = 65536 bytes.
        this(in, 0x10000);
    }

    /**
     * Creates a new adapter for the given InputStream with a buffer of the
     * given size.
     */
    public InputStreamByteSourceAdapter(InputStream in, int blockSize) {
        _in = in;
        _buffer = new byte[blockSize];
    }

    /**
     * Whether to perform another call. Returns 1 if there is a
     * chunk of data until EOF or 0 when we reached end-of-stream.
     */
    @Override
    public int nextOperation() throws IOException {
        // The flag makes one prefetched chunk serve both nextOperation() and the following next(),
        // so asking whether to continue never consumes data.
        if (!_readBuffer) {
            readBuffer();
        }
        return (!_eof) ? Transaction.CONTINUE : Transaction.CLOSE;
    }

    /**
     * Reads the next batch of bytes from the stream.
     */
    @Override
    public byte[] next() throws IOException {
        if (!_readBuffer) {
            readBuffer();
        }
        _readBuffer = false;
        // This returns the internal array itself. The next readBuffer() overwrites it, so the
        // caller must be done with it before calling again.
        return _buffer;
    }

    /**
     * Reads the next set of bytes into the local buffer untill we have the
     * needed amount or we reached the end of the stream. If the end of the
     * stream happens before the buffer could be filled, the data is copied
     * into a smaller buffer of the current size that is returned with the
     * next() call.
     */
    private void readBuffer() throws IOException {
        _readBuffer = true;
        // A short chunk has already been handed out, so end of stream is reported without reading
        // the stream again.
        if (_readLast) {
            _eof = true;
            return;
        }
        int bytesRead = _in.read(_buffer);
        if (bytesRead == -1) {
            _eof = true;
            return;
        }
        int n = 0;
        // InputStream.read may return fewer bytes than asked, so reading repeats until the buffer
        // is full or the stream ends.
        while (bytesRead < _buffer.length && (n = _in.read(_buffer, bytesRead, _buffer.length - bytesRead)) != -1) {
            bytesRead += n;
        }
        // With 65536-byte blocks, a 100000-byte stream yields one full chunk, then a 34464-byte
        // chunk, then CLOSE. A stream of exactly 65536 bytes yields one full chunk, then CLOSE
        // once read returns -1.
        if (bytesRead == _buffer.length) { // Regular case: full buffer read
            return;
        }
        // Last case: smaller buffer needed
        byte[] result = new byte[bytesRead];
        System.arraycopy(_buffer, 0, result, 0, bytesRead);
        // Replacing the buffer with the smaller array is fine because _readLast stops any further
        // reads into it.
        _buffer = result;
        _readLast = true;
    }
}
