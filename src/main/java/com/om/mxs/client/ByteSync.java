package com.om.mxs.client;

import java.io.IOException;

/**
 * Interface for network transactions where unknown amount of data items have to
 * be sent in a loop, but blocking call.
 * 
 */
public interface ByteSync extends Transaction {

	/**
	 * Ask for next operation. Call this before the "set" command.
	 * @return the next operation
	 * @throws IOException
	 */
	public int next() throws IOException;

	/**
	 * Set the next byte array item.
	 * 
	 * @param the_bContent byte array to send.
	 */
	public void setNext(byte the_bContent[]) throws IOException;

	/**
	 * Set the next byte array item.
	 * 
	 * @param the_bContent byte array to send.
	 * @param iOffset starting offset in byte array.
	 * @param iLen number of bytes to write.
	 */
	public void setNext(byte the_bContent[], int iOffset, int iLen) throws IOException;

}
