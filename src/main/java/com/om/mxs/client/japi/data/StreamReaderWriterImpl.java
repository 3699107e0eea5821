package com.om.mxs.client.japi.data;

import com.om.mxs.client.Constants;
import com.om.mxs.client.ObjectInputStream;
import com.om.mxs.client.ObjectOutputStream;
import com.om.mxs.client.japi.Utils;
import com.om.mxs.client.japi.Vault;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides both a seekable, input stream for reading data from an object and
 * an output stream for writing data into it.
 */
class StreamReaderWriterImpl extends ObjectEventNotifier implements StreamReaderWriter {
	
	private static final Logger _logger = Logger.getLogger(StreamReaderWriterImpl.class.getName());
	
	/**
	 * object associated with this stream
	 */
	private final ObjectReaderWriter _objectRW;
	
	/**
	 * object id - may be null if this is a newly created object
	 */
	private String _id;
	
	/**
	 * stream mode
	 * 1 (create) in case object has to be created, 2 (update) if the object
	 * exists, 3 (truncate) when truncating.
	 */
	private int _mode;
	
	/**
	 * internal buffer
	 */
	private final byte[] _tempBuf = new byte[64 * 1024];
	
	/**
	 * stream for reading data from the object
	 */
	private ObjectInputStream _inStream;
	
	/**
	 * stream for writing data
	 */
	private ObjectOutputStream _outStream;
	
	private WriteHandler _writeH;
	
	/**
	 * current offset of the output stream
	 */
	private long _outStreamPos;
	
	/**
	 * current offset of the input stream
	 */
	private long _inStreamPos;
	
	private Vault _vault;

	/**
	 * @param objectId if null a stream on a new object will be created
	 */
	StreamReaderWriterImpl(ObjectReaderWriter objectRW, Vault vault, final String objectId) {
		// Mode follows whether an object id is known: no id means the first output stream must
		// create the object, a known id means it updates it.
		_objectRW = objectRW;
		_vault = vault;
		_id = objectId;
		if (_id == null) {
			_logger.fine("Create StreamReaderWriterImpl with flag CREATE as objectId in file info was: " + _id);
			setMode(Constants.OPEN_WRITE_CREATE);
		} else {
			_logger.fine("Create StreamReaderWriterImpl with flag UPDATE as objectId in file info was: " + _id);
			setMode(Constants.OPEN_WRITE_UPDATE);
		}
	}
	
	/**
	 * Null for a new object until its first output stream is closed, which is when the id is
	 * assigned.
	 */
	public String getObjectId() {
		return _id;
	}

	@Override
	public void readFromStream(final ByteBuffer bb, final long offset, int length) throws IOException {
		readFromStream(bb, offset, length, Constants.DEFAULT_READ_CHUNK_BYTES);
	}
	
	@Override
	public void readFromStream(final ByteBuffer bb, final long offset, int length, int readChunkSize) throws IOException {
		if (_logger.isLoggable(Level.FINE)) 
			_logger.fine("read from stream: " + length + " at offset, " + offset);	
		if (length <= 0) {
			return;
		}
		
		// Consecutive reads reuse the open input stream. Any jump in offset, or a read with no
		// stream yet, reopens it at the new offset.
		if (_inStream == null || offset != _inStreamPos) {
			try {
				prepareInputStream(offset, readChunkSize);
			} catch (IOException e) {
				throw e;
			}
		}
		
		int read = 0;
		try {
			if (bb.hasArray()) {
				// The array offset is added because position() is relative to the buffer's view,
				// not to the backing array.
				read = _inStream.read(bb.array(), bb.arrayOffset() + bb.position(), length);
				if (read > 0) {
					bb.position(bb.position() + read);
				}
			} else {
				// Direct buffers are filled through the 64 KiB temp buffer, so one call reads at
				// most 65536 bytes. For example, a 100000-byte request returns at most 65536 and
				// the caller must call again.
				int len = length > _tempBuf.length ? _tempBuf.length : length; 
				read = _inStream.read(_tempBuf, 0, len);
				if (read > 0) {
					bb.put(_tempBuf, 0, read);
				}
			}
			_inStreamPos += read;
		} catch (IOException e) {
			_logger.warning("Could not read from stream for " + _id + ": " + e.getMessage());
			throw e;
		}
	}

	@Override
	public void writeIntoStream(final long writeOffset, final byte[] buffer, final int dataSize) throws IOException {
		if (_logger.isLoggable(Level.FINE)) 
			_logger.fine("writeIntoStream called: position " + writeOffset + ", bytes " + dataSize);
		try {
			/*
			 * shortcut - if there was no stream yet - create a new one - at the
			 * specified offset
			 */
			if (_outStream == null) {
				prepareOutputStream(writeOffset, true);
			} else {
				// A write at any offset other than the tracked one makes pending data drain, the
				// stream commit on close, and a new stream open at the requested offset.
				if (writeOffset != _outStreamPos) {
					/*
					 * if input and output streams were active and the application
					 * wrote unordered data we have to switch the currently active
					 * output stream - flush it and commit it, then reopen at the
					 * required offset
					 */
					if (_logger.isLoggable(Level.FINE)) 
						_logger.fine("write under not sequential offset so recreate stream: stream offset " + _outStreamPos + ", required " + writeOffset);
					
					/*
					 * write handler may still have pending data, let it finish
					 * before the stream is closed
					 */
					waitUntilWriteFinished();
					
					closeOutputStream();
					
					prepareOutputStream(writeOffset, true);
				}
			}
			
		} catch (IOException e) {
			throw e;
		}
		/*
		 * pass the data to the write handler. The output stream is opened on
		 * the right position and remains open until closed explicitly or
		 * broken.
		 */	
		try {
			_writeH.write(buffer, dataSize);
			// The position advances only after the handler accepted the data, so it stays aligned
			// with the stream for the next sequential write.
			_outStreamPos += dataSize;
		} catch (IOException e) {
			_logger.warning("Could not write buffer to output stream for: " + _id + " exception: " + e.getMessage());
			// Cancelling leaves no output stream, so the next write reopens one at whatever offset
			// it asks for.
			cancelOutputStream();
			throw e;
		}
		
	}

	@Override
	public void waitUntilWriteFinished() throws IOException {
		try {
			if (_writeH != null) {
				_writeH.waitUntilFinished();	
				_logger.fine("Write operation finished");
			} else
				_logger.fine("No output handler");
		} catch (IOException e) {
			IOException ex = new IOException("Could not write to: " + _id + ". Wait operation interrupted");
			ex.initCause(e);
			throw ex;
		}		
	}
	
	private void setMode(int mode) {
		_mode = mode;
	}

	private void cancelOutputStream() {
		if (_outStream != null && _outStream instanceof ObjectOutputStream) {
			if (_writeH != null) {
				_writeH.release();
			}
			_writeH = null;
			try {
				_outStream.cancel();
			} catch (IOException e) {
				_logger.warning("Exception on canceling output stream: {}" + e.getMessage());
			}
			_outStream = null;
		}
	}
	
	private void prepareInputStream(long offset, int readChunkSize) throws IOException {
		/*
		 * if there was a write stream opened it must be closed before reading
		 * is possible
		 */
		if (_outStream != null) {
			try {
				// Pending writes are flushed and committed before reading, so the read sees them.
				// If the flush fails, the output stream is left open.
				_objectRW.flush();
			} catch (IOException e) {
				throw new IOException("Could not flush stream " + _id);
			}
			closeOutputStream();
		}
		
		if (_inStream != null) {
			closeInputStream();
		}
		
		_inStream = createInputStream(offset, readChunkSize);
		if (_inStream == null) {
			throw new IOException("Got null input stream in: " + this);
		}
		
		_inStreamPos = offset;
	}
	
	OutputStream prepareOutputStream(long offset, boolean forWrite) throws IOException {
		/*
		 * only one output stream may be active at a time. If an input stream
		 * is open close it first.
		 */
		if (_id == null && offset != 0l) {

			/*
			 * the object does not exist yet: create it at offset zero first,
			 * closing that stream assigns the object id, then reopen at the
			 * required offset
			 */
			_mode = Constants.OPEN_WRITE_CREATE;
			// Closing this empty stream assigns _id, so the check below then switches to update
			// mode for the real offset.
			_outStream = createOutputStream(0l);
			closeOutputStream();
		}

		if (_id != null && _mode == Constants.OPEN_WRITE_CREATE) {

			/*
			 * If we already have an object we shall update it
			 */
			_mode = Constants.OPEN_WRITE_UPDATE; 
		}		

		if (_inStream != null) {
			closeInputStream();
		}
		
		_outStream = createOutputStream(offset);
		if (_outStream == null) {
			throw new IOException("Output stream not created for: " + _id);
		}
		_outStreamPos = offset;
		
		/*
		 * prepare write handler
		 */
		if (_writeH != null) {
			_writeH.release();			
		}
		// Close and truncate pass false: they open a stream only to create or truncate, and no
		// data goes through a handler.
		if (forWrite) {
			_writeH = new WriteHandlerSimple(_outStream);
			_writeH.init();
		}
		
		return _outStream;	
	}

	protected ObjectInputStream createInputStream(long offset, int readChunkSize) throws IOException {
		return Utils.getVaultClient(_vault).createInputStream(_id, offset, readChunkSize);
	}
	
	protected ObjectInputStream createInputStream(long offset) throws IOException {
		return Utils.getVaultClient(_vault).createInputStream(_id, offset);
	}

	protected ObjectOutputStream createOutputStream(long offset) throws IOException {
		return Utils.getVaultClient(_vault).createOutputStream(_id, offset, null, _mode);
	}
	
	void closeInputStream() throws IOException {
		if (_inStream != null) {
			try {
				_inStream.close();
			} finally {
				_inStream = null;
			}
		}
	}
	
	void closeOutputStream() throws IOException {
		/*
		 * release the write handler before closing the output stream
		 */
		if (_writeH != null) {
			// The handler is released before the stream it writes to is closed.
			_writeH.release();
		}
		_writeH = null;

		if (_outStream != null) {
			try {
				if (_outStream instanceof ObjectOutputStream) {
					ObjectOutputStream oos = _outStream;
					oos.close();

					// The id is read back only for a newly created object; an existing id is never
					// replaced.
					if (_id == null) {
						
						/*
						 * new id was assigned, remember it and notify listeners
						 */
						String id = oos.getObjectId();
						_id = id;

						notifyObjectCreated(id);
					}
					
					// After any close, including a truncate, later streams update the now existing
					// object.
					setMode(Constants.OPEN_WRITE_UPDATE);

				} else {
					String msg = "Unexpected type: " + _outStream;
					_logger.severe(msg);
					throw new RuntimeException(msg);
				}
			} finally {
				_outStream = null;
			}
		}		
	}		

	@Override
	public void close() throws IOException {
		closeInputStream();
		
		// Closing a new object that was never written still creates it, as an empty object,
		// through a zero-offset stream.
		if (_id == null && this._outStream == null) {			
			prepareOutputStream(0l, false);
		}
		closeOutputStream();
	}

	@Override
	public void truncate(long size) throws IOException {
		// Output still open is committed before the truncation, so its data is not written after
		// it.
		closeOutputStream();
		setMode(Constants.OPEN_WRITE_TRUNCATE);
		prepareOutputStream(size, false);
		closeOutputStream();
	}

	public void cancel() throws IOException {
		cancelOutputStream();
		if (_inStream != null) {
			_inStream.cancel();
		}
	}
	
}
