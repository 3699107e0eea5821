package com.om.mxs.client.rao;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The interface holding the API for the random access to objects (RAO)
 * using explicit offsets. Such a random accessor needs explicit closing.
 *
 */
public interface RandomAccessObjectWithOffsets {

    /** Returns object identifier
     * 
     */
	public String getObjectId ();

	/** Cancel transaction working on the object/file 
	 */
	public void cancel() throws IOException;
	
	/** Close transaction working on the object/file 
	 */
	public void close() throws IOException;
	
	/** Flushes pending write operations 
	 */
	public void flush() throws IOException;
	
	/** Set up the file to be exactly that length 
	 * @param l - length expected
	 */
	public void setLength(long l) throws IOException;
	
	/** Read data from object - note it may allocate memory ! 
	 * @param offset - where to read from in bytes
	 * @param data - where to read data
	 */
	public int read(long offset, byte [] data) throws IOException;

	/** Read data from object - note it may allocate memory ! 
	 * @param offset - where to read from in bytes
	 * @param data - where to read data
	 * @param off - offset on where to put data in buffer
	 * @param len - how many bytes to read
	 * @return int number of bytes copied to buffer
	 */
	public int read(long offset, byte [] data, int off, int len) throws IOException;
	
	/** Read data from object into ByteBuffer
	 * @param offset - where to start reading object data
	 * @return int number of bytes copied to buffer
	 */
	public int read(long offset, ByteBuffer b) throws IOException;

	/** Write this byte buffer at specifed offset. 
	 * @param offset to write in bytes
	 * @param data to write
	 */
	public void write(long offset, byte [] data) throws IOException;

	/** Write this byte buffer at specifed offset. 
	 * @param offset to write in bytes
	 * @param data - data to use
	 * @param off - offset within buffer in bytes
	 * @param len - how many bytes to write
	 */
	public void write(long offset, byte [] data, int off, int len) throws IOException;
	
	/** Writes the remaining data of the supplied ByteBuffer at the specified offset
	 * @param offset where to write ByteBuffer in bytes
	 */
	public void write(long offset, ByteBuffer b) throws IOException;	
	
}
