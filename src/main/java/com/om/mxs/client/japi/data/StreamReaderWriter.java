package com.om.mxs.client.japi.data;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface StreamReaderWriter {
    /**
     * Read data from the stream into the ByteBuffer, starting at the 'pos' offset, up to 'length' bytes
     *
     */
    public void readFromStream(ByteBuffer bb, long pos, int length) throws IOException;

    /**
     * Write data asynchronously into the stream, starting at the 'pos' offset, up to 'length' bytes
     *
     */
    public void writeIntoStream(long pos, byte[] data, int length) throws IOException;

    public void waitUntilWriteFinished() throws IOException;

    public void close() throws IOException;

    public void truncate(long length) throws IOException;

    public void readFromStream(ByteBuffer bb, long pos, int length, int readChunkSize) throws IOException;
}
