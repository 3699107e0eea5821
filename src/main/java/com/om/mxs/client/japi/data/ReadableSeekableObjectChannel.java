package com.om.mxs.client.japi.data;

import static com.om.mxs.client.api.MxsErrors.MXSERR_OPERATIONNOTSUPPORTED;

import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.japi.SeekableByteChannel;
import com.om.mxs.client.japi.Utils;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.rao.RandomAccessObject;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class to open a channel in read access
 * for an existing object.
 *
 */
public class ReadableSeekableObjectChannel implements SeekableByteChannel {

	/**
	 * Read-only channel: size, truncate and write always throw.
	 */
	RandomAccessObject _rao;
	/**
	 * Shared by close and cancel, so only the first of them reaches the rao.
	 */
	private AtomicBoolean _open = new AtomicBoolean(true);

	/**
	 * Constructor to get a SeekableByteChannel in read mode for specified ObjectId.
	 * @param     vault Vault to use operations
	 * @param     objectId object identifier to access
	 * @throws    IOException
	 */
	public ReadableSeekableObjectChannel(Vault vault, String objectId) throws IOException {

		try {
			_rao = Utils.getVaultClient(vault).getRandomAccessObject(objectId, "r");
		}
		catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	/**
	 * readChunkSize is passed on to the vault client when the object is opened.
	 */
	public ReadableSeekableObjectChannel(Vault vault, String objectId, int readChunkSize) throws IOException {

		try {
			_rao = Utils.getVaultClient(vault).getRandomAccessObject(objectId, "r", readChunkSize, null);
		}
		catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	/**
	 * Takes over the given object; close or cancel on this channel closes or cancels it.
	 */
	public ReadableSeekableObjectChannel(RandomAccessObject object) {
		_rao = object;
	}

	/**
	 * Returns the position in object.
	 * @return a long representing position where next I/O operations will occurr
	 */
	@Override
	public long position() {

		return _rao.getPos();
	}

	/**
	 * Sets the position in object for this channel by seeking
	 * the underlying random access object.
	 * @return the SeekableByteChannel object referenced
	 */
	@Override
	public SeekableByteChannel position(long newPosition) throws IOException {

		try {
			_rao.seek(newPosition);
			return this;
		}
		catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	/**
	 * Size is not available on this channel.
	 * @return nothing
	 * @throws IOException always, as a TaggedIOException with code 308
	 */
	@Override
	public long size() throws IOException {
		throw ExceptionUtils.wrap(new TaggedIOException(MXSERR_OPERATIONNOTSUPPORTED));
	}

	/**
	 * Truncates the current object.
	 * This operation is not allowed since this channel is read-only
	 * @param     size new max-size for  the current object
	 * @return    nothing
	 * @throws IOException always
	 */
	@Override
	public SeekableByteChannel truncate(long size) throws IOException {
		throw new IOException("Invalid operation on read-only channel");
	}

	/**
	 * Approach to read bytes from byte buffer
	 *
	 * @param     dst ByteBuffer to read bytes
	 * @return    number of bytes read
	 */
	@Override
	public int read(ByteBuffer dst) throws IOException {

		try {
			// Errors from the rao are passed through ExceptionUtils.wrap, as in every other
			// method.
			return _rao.read(dst);
		}
		catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	/**
	 * Disconnects from this channel.
	 * After closing the channel is not possible to read or write data using it.
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException {
		try {
			// compareAndSet lets only one caller through, even when calls race. If rao.close
			// throws, the channel still counts as closed and a retry does nothing.
			if( _open.compareAndSet(true, false) )
				_rao.close();
		}
		catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	/**
	 * Method to check if channel is open.
	 *
	 * @return    <code>true</code> if this channel is open; <code>false</code> otherwise
	 */
	@Override
	public boolean isOpen() {
		return _open.get();
	}

	/**
	 * Method to write into channel
	 * Always throws an exception since this is a read-only channel
	 *
	 * @return    nothing
	 * @throws IOException
	 */
	@Override
	public int write(ByteBuffer src) throws IOException {
		throw new IOException("Invalid operation on read-only channel");
	}

	@Override
	public void cancel() throws IOException {
		try {
			// After close, cancel does nothing, and after cancel, close does nothing.
			if( _open.compareAndSet(true, false) )
				_rao.cancel();
		}
		catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}
}
