/*
 * Declares reading and writing of an object's bytes through ByteBuffers at explicit positions,
 * plus truncation, flushing, closing, length and cancellation.
 */
package com.om.mxs.client.japi.data;

import com.om.mxs.client.japi.Cancellable;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface ObjectReaderWriter extends Cancellable {
    public int read(ByteBuffer bb, long pos) throws IOException;

    /**
     * Marked deprecated; the two-argument read takes no chunk size.
     */
    @Deprecated
    public int read(ByteBuffer bb, long pos, int readChunkSize) throws IOException;

    public void write(ByteBuffer bb, long pos) throws IOException;

    public void truncate(long size) throws IOException;

    public void flush() throws IOException;

    public void close() throws IOException;

    public long length();

    public void cancel() throws IOException;
}
