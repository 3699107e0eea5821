package com.om.mxs.client.rao;

import java.io.IOException;

/**
 * Reads data from a C.A.S. storage in a background thread, unblocks caller and
 * returns sequentially a byte array that can be retrieved when it is needed.
 * Timeout may occur for waiting on data.
 * 
 *
 */
interface AsyncReadJob {

	/**
	 * Triggers read job in a background thread.
	 * 
	 * @throws IOException
	 */
	void trigger() throws IOException;

	/**
	 * Retrieves the byte array read from the file as it queued internally and
	 * has not got yet.
	 * 
	 * @return
	 * @throws IOException 
	 * @throws EndOfDataException
	 * @throws EndOfFileException
	 */
	byte[] getNextBlock() throws EndOfFileException, EndOfDataException, IOException;

	//-----------------------------------------------------------------------
	/**
	 * Stops the job from reading.
	 */
	void cancel();
	
	//-----------------------------------------------------------------------
	/**
	 * Gets initial offset of the job.
	 * 
	 * @return
	 */
	long getInitOffset();

	long getMaximumOffset();

}
