package com.om.mxs.client.japi;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Typed view for objects attributes
 * @see ObjectTypedAttributeView
 */
public interface AttributeView {
    /**
     * @return The name of this attribute view.
     */
    String name();

    /**
     * @return A list of attribute names present in this view.
     * @throws IOException In case of any error.
     */
    List<String> list() throws IOException;

    /**
     * Fetches the size in bytes for a specific attribute in this view.
     *
     * @param name The name of the attribute to get the size for.
     * @return The size in bytes of the requested attribute.
     * @throws IOException In case of any error.
     */
    int size(String name) throws IOException;

    /** 
     * Reads bytes for a specific buffer in this view.
     *
     * @param name The name of the attribute to be read.
     * @param dst The destination buffer for the data.
     * @return The number of bytes read, possibly zero, or -1 if end-of-file
     * has been reached.
     * <br>
     * The index of the destination buffer is advanced by number of bytes read, keeping its limit unchanged.
     * @throws IOException In case of any error.
     */
    int read(String name, ByteBuffer dst) throws IOException;

    /**
     * Writes bytes to a specific buffer in this view.
     *
     *
     * @param name The name of the attribute to be written.
     * @param src The source buffer for the data.
     * @return The number of bytes written, possibly zero.
     * <br>The source buffer index is advanced by number of bytes written, keeping its limit unchanged.
     * @throws IOException In case of any error.
     */
    int write(String name, ByteBuffer src) throws IOException;

    /**
     * Deletes a named attribute in this view.
     * @param name The name of the attribute to delete.
     * @throws IOException In case of any error.
     */
    void delete(String name) throws IOException;
}
