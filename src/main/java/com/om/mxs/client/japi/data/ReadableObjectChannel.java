package com.om.mxs.client.japi.data;

import com.om.mxs.client.ObjectInputStream;
import com.om.mxs.client.japi.MxsByteChannel;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class to open a channel in read access
 * for an existing object.
 *
 */
public class ReadableObjectChannel implements MxsByteChannel {

	private ObjectInputStream _stream;
	private AtomicBoolean _open = new AtomicBoolean(true);

	/**
	 * Constructor to get a MxsByteChannel in read mode for specified ObjectId.
	 * @param     stream ObjectInputStream to read object
	 */
	public ReadableObjectChannel(ObjectInputStream stream) {
		_stream = stream;
	}

	/**
	 * Approach to read bytes from byte buffer
	 *
	 * @param   dst ByteBuffer to read bytes
	 * @return  number of bytes read
	 */
	@Override
	public int read(ByteBuffer dst) throws IOException {
		try {
			int numRead = 0;

			if( dst.hasArray() ) {
				int position = dst.position();
				int offset = dst.arrayOffset() + position;

				numRead = _stream.read(dst.array(), offset, dst.remaining());

				if( numRead > 0 )
					dst.position(position + numRead);
			}
			else {
				byte[] data =new byte[dst.remaining()];
				numRead = _stream.read(data);

				if( numRead > 0 )
					dst.put(data, 0, numRead);
			}

			return numRead;
		}
		catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	/**
	 * Disconnects from this channel.
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException {
		try {
			if( _open.compareAndSet(true, false) )
				_stream.close();
		}
		catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	/**
	 * Method to check if channel is open.
	 *
	 * @return  <code>true</code> if this channel is open; <code>false</code> otherwise
	 */
	@Override
	public boolean isOpen() {
		return _open.get();
	}

	/**
	 * Method to write into channel
	 * Always throws an exception since this is a read-only channel
	 * @param   src ByteBuffer to write into channel
	 * @return  nothing
	 */
	@Override
	public int write(ByteBuffer src) throws IOException {
		throw new IOException("Invalid operation on read-only channel");
	}

	@Override
	public void cancel() throws IOException {
		try {
			if( _open.compareAndSet(true, false) )
				_stream.cancel();
		}
		catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}
}
