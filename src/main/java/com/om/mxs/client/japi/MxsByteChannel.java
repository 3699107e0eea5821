package com.om.mxs.client.japi;

import java.io.IOException;
import java.nio.channels.ByteChannel;

/**
 * Interface that represents byte streams/channels that can be cancelled.
 * 
 * @see MxsInputStream
 * @see MxsOutputStream
 */
public interface MxsByteChannel extends ByteChannel, Cancellable {
	/**
	 * {@inheritDoc} 
	 */
	@Override
	void cancel() throws IOException;
}
