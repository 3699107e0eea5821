package com.om.mxs.client.japi.data;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.japi.SeekableByteChannel;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Class to provide a kind of Channel to any MXS object.
 * This functionality allow write and read to and from a stream
 * or random access object instances.
 *
 */
public class SeekableObjectChannel implements SeekableByteChannel {
	private ObjectReaderWriter _rw;
	private AtomicLong _position = new AtomicLong();
	private AtomicBoolean _open = new AtomicBoolean(true);

	/**
	 *
	 * @param vault Vault to use operations
	 * @param objectId object identifier to access
	 * @param listener ObjectEventListener to trigger changes in object
	 * @throws IOException
	 */
	public SeekableObjectChannel(Vault vault, String objectId, ObjectEventNotifier.ObjectEventListener listener) throws IOException {
	    this(vault, objectId, listener, null);
	}

	/**
     *
     * @param vault Vault to use operations
     * @param objectId object identifier to access
     * @param listener ObjectEventListener to trigger changes in object
     * @param attributes List of attributes to add to creation
     * @throws IOException
     */
    public SeekableObjectChannel(Vault vault, String objectId, ObjectEventNotifier.ObjectEventListener listener, Attribute[] attributes) throws IOException {
        try {
            _rw = new ObjectReaderWriterRao(vault, objectId, listener, attributes);
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

	/**
	 * Returns the position in object.
	 *
	 * @return a long representing position where next I/O operations will occurr
	 * @throws IOException
	 */
	@Override
	public long position() throws IOException {
		try {
			checkStreamStatus();
			return _position.get();
		}
		catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	/**
	 * Sets the position in object for this channel.
	 * The next read or write starts at this position.
	 * @param newPosition
	 * @return the SeekableByteChannel object referenced
	 * @throws IOException
	 */
	@Override
	public SeekableByteChannel position(long newPosition) throws IOException {
		try {
			checkStreamStatus();

			_position.set(newPosition);
			return this;
		}
		catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	/**
	 * Returns the current size for object
	 *
	 * @return current size
	 * @throws IOException
	 */
	@Override
	public long size() throws IOException {
		try  {
			checkStreamStatus();

			return _rw.length();
		} catch (IOException e){
			throw ExceptionUtils.wrap(e);
		}
	}

	/**
	 * Truncates the current object to new max-size
	 * @param size new max-size for  the current object
	 * @throws IOException
	 */
	@Override
	public SeekableByteChannel truncate(long size) throws IOException {
		try {
			checkStreamStatus();

			_rw.truncate(size);
			return this;
		}
		catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	/**
	 * Approach to read bytes from byte buffer
	 *
	 * @param dst ByteBuffer to read bytes
	 * @throws IOException
	 * @return number of bytes read
	 */
	@Override
	public int read(ByteBuffer dst) throws IOException {
		try  {
			checkStreamStatus();

			int numRead = _rw.read(dst, _position.get());
			if (numRead > 0) _position.addAndGet(numRead);
			return numRead;
		} catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	/**
	 * Disconnects from this channel.
	 * After closing the channel is not possible to read or write data using it.
	 * If write mode was made it will trigger an objectCreated event.
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException {
		try {
			if( _open.compareAndSet(true, false) )
				_rw.close();
		}
		catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	/**
	 * Method to check if channel is open.
	 *
	 * @return <code>true</code> if this channel is open; <code>false</code> otherwise
	 */
	@Override
	public boolean isOpen() {
		return _open.get();
	}

	/**
     * Method to write into channel
     *
     * @param src ByteBuffer to write into channel
     * @throws IOException
     * @return number of bytes written
     */
	@Override
	public int write(ByteBuffer src) throws IOException {
		try {
			checkStreamStatus();

			int numBytes = src.remaining();
			_rw.write(src, _position.get());
			_position.addAndGet(numBytes);
			return numBytes;
		} catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	@Override
	public void cancel() throws IOException {
		try {
			if( _open.compareAndSet(true, false) )
				_rw.cancel();
		}
		catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	/**
	 * Method to validate if stream is closed for operations
	 * @throws IOException
	 */
	private void checkStreamStatus() throws IOException {
		if (! isOpen() )
			throw new IOException("Stream closed");
	}
}
