/*
 * Adds positioning, size and truncation to the package's byte channel, each able to throw
 * IOException.
 */
package com.om.mxs.client.japi;

import java.io.IOException;

public interface SeekableByteChannel extends MxsByteChannel {
    long position()throws IOException;
    SeekableByteChannel position(long newPosition) throws IOException;
    long size() throws IOException;
    SeekableByteChannel truncate(long newSize) throws IOException;
}
