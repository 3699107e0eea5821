package com.om.mxs.client.rao;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface RandomAccessObject{
	/**
	 * Get the current object id. It can be empty if it is not known yet.
	 * Can become available when closing a newly created object.
	 * @return the object id
	 */
	String getObjectId();
	/**
	 * Cancel a partial or full write operation.
	 * @throws IOException
	 */
	void cancel() throws IOException;
	/**
	 * Close this stream and if needed finish a write operation.
	 * @throws IOException
	 */
	void close() throws IOException;
	
	/**
	 * Not used
	 * @throws IOException
	 */
	void flush() throws IOException;
	/**
	 * Set current position in the stream.
	 * @param offset the offset to seek to
	 * @throws IOException
	 */
	void seek(long offset) throws IOException;
	/**
	 * Returns the current offset
	 * @return the current offset
	 */
	long getPos();
	/**
	 * Set the total length of the object, truncate expands or cuts the current data.  
	 * @param length the length of the object
	 * @throws IOException
	 */
	void setLength(long length) throws IOException;
	/**
	 * Reads the next object byte into memory.
	 * @return the byte
	 * @throws IOException
	 */
	int read() throws IOException;
	/**
	 * Get object data directly into an array 
	 * @param b the array to put the object bytes into
	 * @return number of bytes read in the array
	 * @throws IOException
	 */
	int read(byte[] b) throws IOException;
	/**
	 * Reads object bytes into the provided array. 
	 * @param b the array to put the bytes
	 * @param off position in the array where to store the first byte
	 * @param len maximal number of bytes to store
	 * @return the number of bytes actually stored
	 * @throws IOException on socket errors
	 */
	int read(byte[] b, int off, int len) throws IOException;
	/**
	 * Get object data directly into a buffer 
	 * @param bb the buffer to put the object bytes into
	 * @return number of bytes read into the buffer
	 * @throws IOException
	 */
	int read(ByteBuffer bb) throws IOException;
	/**
	 * Writes the provided byte data into the output.
	 * @param b the byte to store
	 * @throws IOException on socket errors
	 */
	void write(int b) throws IOException;
	/**
	 * Writes the provided byte array into the output.
	 * @param b the array with byte data to write
	 * @throws IOException on socket errors
	 */
	void write(byte[] b) throws IOException;
	/**
	 * Writes part of the bytes in the provided array into the output stream
	 * @param b the byte array
	 * @param off the start index into the array
	 * @param len number of bytes to write
	 * @throws IOException on socket errors
	 */
	void write(byte[] b, int off, int len) throws IOException;
}
